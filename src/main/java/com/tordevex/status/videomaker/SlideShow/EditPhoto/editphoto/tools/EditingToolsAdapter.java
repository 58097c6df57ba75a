/*
 * Backs a RecyclerView with a fixed list of tools filled in the constructor, each pairing a name
 * string id and an icon drawable id with a ToolType. Binding turns the ids into text and an image.
 * A row click reads the row's current position and hands that tool's ToolType to the callback
 * given at construction.
 */
package com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.tools;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tordevex.status.videomaker.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The row of editor tools (icon and name). A tap reports the tool's ToolType. The list holds only
 * resource ids, so the adapter can be made before the activity has its resources.
 */
public class EditingToolsAdapter extends RecyclerView.Adapter<EditingToolsAdapter.ViewHolder> {

    /**
     * Told which tool was tapped.
     */
    public interface OnItemSelected {
        void onToolSelected(ToolType toolType);
    }

    /**
     * Add order is display order. ToolType.NONE is never added, so it is never reported.
     */
    private final List<ToolModel> tools = new ArrayList<>();
    /**
     * Called without a null check on each click, so it must not be null.
     */
    private final OnItemSelected onItemSelected;

    public EditingToolsAdapter(OnItemSelected onItemSelected) {
        this.onItemSelected = onItemSelected;
        tools.add(new ToolModel(R.string.tool_crop, R.drawable.ic_tool_crop, ToolType.CROP));
        tools.add(new ToolModel(R.string.tool_adjust, R.drawable.ic_tool_adjust, ToolType.ADJUST));
        tools.add(new ToolModel(R.string.tool_filter, R.drawable.ic_tool_filter, ToolType.FILTER));
        tools.add(new ToolModel(R.string.tool_overlay, R.drawable.ic_tool_overlay, ToolType.OVERLAY));
        tools.add(new ToolModel(R.string.tool_sticker, R.drawable.ic_tool_sticker, ToolType.STICKER));
        tools.add(new ToolModel(R.string.tool_text, R.drawable.ic_tool_text, ToolType.TEXT));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent supplies the row's layout params; false leaves attaching the row to
        // RecyclerView.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_editing_tools, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ToolModel tool = tools.get(position);
        // The int overload reads nameRes as a string resource id; it is not shown as a number.
        holder.toolName.setText(tool.nameRes);
        holder.toolIcon.setImageResource(tool.iconRes);
    }

    @Override
    public int getItemCount() {
        return tools.size();
    }

    private static class ToolModel {
        final int nameRes;
        final int iconRes;
        final ToolType toolType;

        ToolModel(int nameRes, int iconRes, ToolType toolType) {
            this.nameRes = nameRes;
            this.iconRes = iconRes;
            this.toolType = toolType;
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView toolIcon;
        TextView toolName;

        ViewHolder(View itemView) {
            super(itemView);
            toolIcon = itemView.findViewById(R.id.imgToolIcon);
            toolName = itemView.findViewById(R.id.txtTool);
            // Set once per holder rather than in onBindViewHolder, and the position is read at
            // click time, so a recycled row always reports the tool it shows now.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // NO_POSITION comes while the row is being removed or before layout; passing
                    // it on would make tools.get throw.
                    if (position != RecyclerView.NO_POSITION) {
                        onItemSelected.onToolSelected(tools.get(position).toolType);
                    }
                }
            });
        }
    }
}
