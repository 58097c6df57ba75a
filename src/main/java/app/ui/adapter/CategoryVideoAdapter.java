/*
 * Feeds a RecyclerView a paged list of categories, shown as coloured thumbnail cards, with null
 * entries shown as native ad slots. getItemViewType maps null to 0 and anything else to 1, and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder sizes each thumbnail from the
 * screen width, loads it with Glide and sends taps to the hosting activity. It also asks the
 * LoadMoreListener for the next page when the last position is bound. appendItems and clearItems
 * change the list and trigger a full rebind.
 */
package app.ui.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import model.CategoryResponse;
import helper.LoadMoreListener;
import utils.AppUtils;
import com.bumptech.glide.Glide;
import com.tordevex.status.videomaker.Common.Ads.AdManager;
import com.tordevex.status.videomaker.MVMaster.Activity.CategoryWiseActivity;
import com.tordevex.status.videomaker.R;

import java.util.ArrayList;
import java.util.List;

public class CategoryVideoAdapter extends RecyclerView.Adapter<CategoryVideoAdapter.CategoryViewHolder> {
    /**
     * May hold null entries, which act as ad placeholders. It is changed only by appendItems and
     * clearItems.
     */
    private List<CategoryResponse.Category> items = new ArrayList<>();
    LoadMoreListener listener;
    Activity activity;

    public CategoryVideoAdapter(Activity activity) {
        this.activity = activity;
    }

    // Portrait (540 wide) items get a 16:9 tall thumbnail, others a 9:16 one
    private int computeHeight(int width, int thumbWidth) {
        if (width == 540) {
            return (thumbWidth * 16) / 9;
        }
        return (thumbWidth * 9) / 16;
    }

    /**
     * newItems must not be null, because addAll throws on a null list. The full refresh rebinds
     * every visible row, so if the last row is on screen, onLoadMore fires again.
     */
    public void appendItems(List<CategoryResponse.Category> newItems) {
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Type 0 marks an ad slot and type 1 a category card. onCreateViewHolder treats any non-zero
     * type as a card.
     */
    @Override
    public int getItemViewType(int position) {
        if (items.get(position) == null) {
            return 0;
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {

        if (getItemViewType(position) == 1) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // The thumbnail width is half the screen width minus 16dp. At 504, a 540-wide
            // item gets height 896 and any other gets 283.
            int thumbWidth = (displayMetrics.widthPixels / 2) - AppUtils.dpToPx(activity, 16.0f);
            // The existing params object is changed in place rather than replaced.
            ViewGroup.LayoutParams layoutParams = holder.thumbnail.getLayoutParams();

            CategoryResponse.Category category = items.get(position);
            layoutParams.height = computeHeight(category.getWidth(), thumbWidth);
            Glide.with(activity).load(category.getThumbnail()).into(holder.thumbnail);
            holder.nameText.setText(category.getName());
            // The handler reads items at the bound position only when tapped, and it casts
            // activity to CategoryWiseActivity, so the adapter must be hosted by that activity.
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View view) {
                     ((CategoryWiseActivity) activity).onItemSelected(items.get(position), "");
                 }
             });
            // Card colours cycle every six positions, and ad rows count toward the position.
            // Position 7 gives 7 % 6 = 1, which is the second colour.
            int colorIndex = position % 6;
            if (colorIndex == 0) {
                holder.cardView.setCardBackgroundColor(Color.parseColor("#fc47e9"));
            } else if (colorIndex == 1) {
                holder.cardView.setCardBackgroundColor(Color.parseColor("#47fce9"));
            } else if (colorIndex == 2) {
                holder.cardView.setCardBackgroundColor(Color.parseColor("#fcfa47"));
            } else if (colorIndex == 3) {
                holder.cardView.setCardBackgroundColor(Color.parseColor("#fc4747"));
            } else if (colorIndex == 4) {
                holder.cardView.setCardBackgroundColor(Color.parseColor("#47fc94"));
            } else if (colorIndex == 5) {
                holder.cardView.setCardBackgroundColor(Color.parseColor("#ffffff"));
            }

        } else {
            // Ad rows hand both the banner container and the no-space text view to AdManager to
            // fill.
            AdManager.getInstance(activity).showNativeBanner(holder.bannerContainer, holder.noSpaceText);

        }

        try {
            // Lists of zero or one item never request more. Reaching the last position fires
            // onLoadMore on every rebind. A missing listener throws, and the catch below
            // absorbs it.
            if(items.size() > 1) {
                Log.e("onBindViewHolder: ", "position" + position);

                try {
                    if (position == (items.size() - 1)) {
                        try {
                            listener.onLoadMore(position);
                            Log.e("onBindViewHolder: ", "onLoadMore" + position);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        } catch (Exception ex) {
            try {
                ex.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Both layouts share one holder class, and findViewById returns null for any view a layout
     * lacks.
     */
    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType != 0) {
            return new CategoryViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_home_video_list, viewGroup, false));
        }
        return new CategoryViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ad_layout_list_native_container, viewGroup, false));
    }

    /**
     * Card rows use only cardView, thumbnail and nameText, and ad rows use only bannerContainer
     * and noSpaceText, so each row only touches the fields its layout supplies.
     */
    class CategoryViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        ImageView thumbnail;
        LinearLayout bannerContainer;
        TextView nameText,noSpaceText;

        CategoryViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.iv_theme_image);
            nameText = view.findViewById(R.id.tv_theme_name);
            cardView = view.findViewById(R.id.cv_adapter_cardView);
            bannerContainer = view.findViewById(R.id.banner_container);
            noSpaceText = view.findViewById(R.id.txtNoSpace);
        }
    }


    /**
     * Can be replaced at any time. It is read only when the last position binds.
     */
    public void setListener(LoadMoreListener listener) {
        this.listener = listener;
    }
}
