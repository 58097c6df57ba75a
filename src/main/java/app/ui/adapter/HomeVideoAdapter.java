/*
 * Backs a RecyclerView of video categories as coloured thumbnail cards, with null list entries
 * rendered as native ad slots. Items arrive in pages through appendItems, and clearItems empties
 * the list. Each change triggers a full rebind. Binding a card sizes and loads the thumbnail and
 * routes taps to the hosting VideoRouterActivity. Binding the last position of a list longer than
 * one asks the LoadMoreListener for the next page.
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
import com.tordevex.status.videomaker.MVMaster.Activity.VideoRouterActivity;
import com.tordevex.status.videomaker.R;

import java.util.ArrayList;
import java.util.List;

public class HomeVideoAdapter extends RecyclerView.Adapter<HomeVideoAdapter.HomeViewHolder> {
    /**
     * Null entries in this list are ad placeholders, not missing data.
     */
    private List<CategoryResponse.Category> items = new ArrayList<>();
    private LoadMoreListener listener;
    private Activity activity;

    public HomeVideoAdapter(Activity activity) {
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
     * newItems must be non-null. A full refresh follows, so a visible last row is rebound and can
     * request another page.
     */
    public void appendItems(List<CategoryResponse.Category> newItems) {
        items.addAll(newItems);
        notifyDataSetChanged();
        Log.e("asdsakdsajkdhsajdksa", " ==== response after ");

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns 0 for a null entry, which gets the ad layout, and 1 for a category, which gets the
     * card layout.
     */
    @Override
    public int getItemViewType(int position) {
        if (items.get(position) == null) {
            return 0;
        }
        return 1;
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(HomeViewHolder holder, int position) {

        if (getItemViewType(position) == 1) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // thumbWidth is half the screen width minus 16dp. For
            // example, computeHeight(540, 504) gives 896, and any other width gives 504*9/16 = 283
            // after integer division.
            int thumbWidth = (displayMetrics.widthPixels / 2) - AppUtils.dpToPx(activity, 16.0f);
            ViewGroup.LayoutParams layoutParams = holder.thumbnail.getLayoutParams();
            // The height depends only on the item's width field, so a 540-wide item gets a tall
            // card and any other width gets a short one.
            CategoryResponse.Category category = items.get(position);
            layoutParams.height = computeHeight(category.getWidth(), thumbWidth);


            Glide.with(activity).load(category.getThumbnail()).into(holder.thumbnail);
            holder.nameText.setText(category.getName());
            // The item is looked up by position at tap time. The activity must be a
            // VideoRouterActivity (CategoryActivity, SearchActivity), or the cast fails on click.
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((VideoRouterActivity) activity).onItemSelected(items.get(position), "");
                }
            });

            // The colour follows the list position modulo 6, and ad rows are included in that
            // count. Position 12 gives 0 and takes the first colour.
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
            // Ad rows skip all card setup and let AdManager fill the banner container, passing the
            // no-space text view along.
            AdManager.getInstance(activity).showNativeBanner(holder.bannerContainer, holder.noSpaceText);

        }

        // With 10 items, binding position 9 calls onLoadMore(9). A list of 0 or 1 item never asks
        // for more. If no listener is set, the call throws, and the innermost catch only prints
        // the stack trace.
        try {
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

    @Override
    public HomeViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Any non-zero type gets the card layout, and type 0 gets the native ad container.
        if (viewType != 0) {
            return new HomeViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_home_video_list, viewGroup, false));
        }
        return new HomeViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ad_layout_list_native_container, viewGroup, false));

    }

    /**
     * One holder class serves both layouts. Views that the inflated layout lacks come back null
     * and are never touched by the matching bind branch.
     */
    class HomeViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        ImageView thumbnail;
        LinearLayout bannerContainer;
        TextView nameText,noSpaceText;

        HomeViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.iv_theme_image);
            nameText = view.findViewById(R.id.tv_theme_name);
            cardView = view.findViewById(R.id.cv_adapter_cardView);
            // itemView is the view passed to super, so these lookups match view.findViewById.
            bannerContainer = itemView.findViewById(R.id.banner_container);
            noSpaceText = itemView.findViewById(R.id.txtNoSpace);

        }
    }

    /**
     * Until this is called, reaching the end of the list requests no further page.
     */
    public void setListener(LoadMoreListener listener) {
        this.listener = listener;
    }
}
