/*
 * Opens through show or showEdit, which put a private copy of the properties into a new fragment
 * and show it under TAG. onViewCreated then loads those properties into the text field, the size
 * bar and the align button, and builds the font and colour rows. Every control writes to the one
 * properties object and then calls applyPropertiesToEditText, so the field always previews the
 * current style. done and back both go through close, which hides the keyboard and dismisses, and
 * only then call the listener; a cancel of the dialog reaches the listener through onCancel
 * instead.
 */
package com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.features.addtext;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.tordevex.status.videomaker.R;
import com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.sticker.TextSticker;
import com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.utils.FontUtils;

import java.util.List;
import utils.AppUtils;

/**
 * Full-screen text editor: the user types text and picks its font (from assets/fonts), colour,
 * size and alignment. Done hands the properties and the text drawn on a transparent bitmap to the
 * TextEditor; back (the button or the system key) reports a cancel. Empty text counts as back.
 * The static factories show the dialog at once; the listener may be set right after.
 */
public class TextEditorDialogFragment extends DialogFragment {

    /**
     * Fragment-manager tag that the factories show the dialog under.
     */
    public static final String TAG = "TextEditorDialogFragment";

    /**
     * Smallest size in sp; the size bar's progress is added to it, so progress 0 means 12 sp and
     * progress 20 means 32 sp, the default size.
     */
    private static final int MIN_TEXT_SIZE = 12;
    /**
     * One swatch per entry in buildColorList, shown in this order.
     */
    private static final int[] COLORS = new int[]{
            Color.WHITE, Color.BLACK, 0xFFF44336, 0xFFFF9800, 0xFFFFEB3B, 0xFF4CAF50,
            0xFF00BCD4, 0xFF2196F3, 0xFF9C27B0, 0xFFE91E63, 0xFF795548, 0xFF9E9E9E};

    /**
     * Told how the editor closed: onDone with the result, or onBackButton for a close without
     * text. Callers override onBackButton or onCancel; onBackButton passes on to onCancel by
     * default.
     */
    public interface TextEditor {
        /**
         * Reached both from the back button and from a cancelled dialog.
         */
        default void onBackButton() {
            onCancel();
        }

        default void onCancel() {
        }

        /**
         * Called after the dialog is dismissed, with the fragment's own properties object (text
         * already set) and the bitmap TextSticker drew from it.
         */
        void onDone(AddTextProperties addTextProperties, Bitmap bitmap);
    }

    /**
     * The one state that every control edits; it holds defaults for a new text, or the copy made
     * in showEdit.
     */
    private AddTextProperties properties = new AddTextProperties();
    private TextEditor textEditor;
    private EditText editText;
    private LinearLayout fontList;
    private LinearLayout colorList;

    public static TextEditorDialogFragment show(AppCompatActivity activity) {
        return showEdit(activity, null);
    }

    /**
     * Shows the editor filled with a copy of the given properties (null for a new text).
     */
    public static TextEditorDialogFragment showEdit(AppCompatActivity activity, AddTextProperties addTextProperties) {
        TextEditorDialogFragment fragment = new TextEditorDialogFragment();
        if (addTextProperties != null) {
            // Copying keeps edits away from the caller's object, so a cancel leaves a sticker's
            // properties as they were.
            fragment.properties = new AddTextProperties(addTextProperties);
        }
        fragment.show(activity.getSupportFragmentManager(), TAG);
        return fragment;
    }

    public void setOnTextEditorListener(TextEditor textEditor) {
        this.textEditor = textEditor;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is created, which DialogFragment does after
        // onCreate.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreen);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // Fills the screen with a transparent window, opens the keyboard at once and resizes
            // the window above it, so the option rows stay visible while typing.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_text_editor, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        editText = view.findViewById(R.id.add_text_edit_text);
        fontList = view.findViewById(R.id.text_font_list);
        colorList = view.findViewById(R.id.text_color_list);
        SeekBar sizeBar = view.findViewById(R.id.text_size_seekbar);
        final ImageView alignButton = view.findViewById(R.id.imgTextAlign);

        editText.setText(properties.getText());
        // Puts the caret after any existing text when editing.
        editText.setSelection(editText.getText().length());
        applyPropertiesToEditText();

        // Maps the size back onto the bar: 32 sp gives progress 20, and a size under 12 would give
        // a negative progress, so it is held at 0. The listener is attached only afterwards, so
        // this setProgress does not rewrite the size.
        sizeBar.setProgress(Math.max(0, properties.getTextSize() - MIN_TEXT_SIZE));
        sizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                properties.setTextSize(MIN_TEXT_SIZE + progress);
                applyPropertiesToEditText();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        alignButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycles through the three alignments: centre (1) becomes right (2), and right
                // becomes (2 + 1) % 3 = 0, left.
                properties.setTextAlign((properties.getTextAlign() + 1) % 3);
                applyPropertiesToEditText();
            }
        });

        view.findViewById(R.id.imgTextBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        view.findViewById(R.id.txtTextDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });

        // Built after the text field is set up, because markSelectedFont and the click handlers
        // read properties and restyle editText.
        buildFontList();
        buildColorList();

        editText.requestFocus();
    }

    private void done() {
        String text = editText.getText().toString();
        // Text of only spaces or line breaks is treated like the back button, so no empty sticker
        // reaches onDone.
        if (text.trim().isEmpty()) {
            back();
            return;
        }
        properties.setText(text);
        // Drawn before close(), while the fragment is still shown and requireContext() has a
        // context.
        Bitmap bitmap = new TextSticker(requireContext(), properties).toBitmap();
        AddTextProperties result = properties;
        // Closing first means the listener is told only once the dialog is dismissed and the
        // keyboard hidden.
        close();
        if (textEditor != null) {
            textEditor.onDone(result, bitmap);
        }
    }

    private void back() {
        close();
        if (textEditor != null) {
            textEditor.onBackButton();
        }
    }

    private void close() {
        // editText is null if the view was never created; then only dismiss runs.
        if (editText != null) {
            InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        }
        dismiss();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // Reached when the dialog is cancelled, for example by the system back key; dismiss() in
        // close() does not cancel, so back() and this never both report.
        super.onCancel(dialog);
        if (textEditor != null) {
            textEditor.onBackButton();
        }
    }

    private void applyPropertiesToEditText() {
        editText.setTextColor(properties.getTextColor());
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, properties.getTextSize());
        // Reset first, so a font whose file fails to load falls back to the system font instead of
        // keeping the previous pick.
        editText.setTypeface(Typeface.DEFAULT);
        if (properties.getFontName() != null && !properties.getFontName().isEmpty()) {
            try {
                FontUtils.applyFont(requireContext(), editText, properties.getFontName());
            } catch (RuntimeException ignored) {
                // A missing font file leaves the text in the system font.
            }
        }
        // Any value other than ALIGN_LEFT or ALIGN_RIGHT centres the text.
        switch (properties.getTextAlign()) {
            case AddTextProperties.ALIGN_LEFT:
                editText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                break;
            case AddTextProperties.ALIGN_RIGHT:
                editText.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                break;
            default:
                editText.setGravity(Gravity.CENTER);
                break;
        }
    }

    private void buildFontList() {
        // Clearing first keeps the row from filling twice if the view is created again.
        fontList.removeAllViews();
        int pad = AppUtils.dpToPx(getContext(), 10);
        List<String> fonts = FontUtils.getFontFileNames();
        for (final String font : fonts) {
            TextView item = new TextView(requireContext());
            // Each item is a sample drawn in its own font; its tag holds the font's file name for
            // markSelectedFont.
            item.setText("Aa");
            item.setTextColor(Color.WHITE);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            // 10 dp left and right, half that above and below.
            item.setPadding(pad, pad / 2, pad, pad / 2);
            try {
                FontUtils.applyFont(requireContext(), item, font);
            } catch (RuntimeException ignored) {
                // A missing font file leaves the item in the system font.
            }
            item.setTag(font);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    properties.setFontName(font);
                    applyPropertiesToEditText();
                    // Sets the font, restyles the field, then moves the highlight to this item.
                    markSelectedFont();
                }
            });
            fontList.addView(item);
        }
        // Highlights the font of the edited properties, or no item when no font name is set.
        markSelectedFont();
    }

    private void markSelectedFont() {
        for (int i = 0; i < fontList.getChildCount(); i++) {
            View item = fontList.getChildAt(i);
            // Matches by tag against the chosen font name, so a null font name matches no item.
            boolean selected = item.getTag() != null && item.getTag().equals(properties.getFontName());
            item.setBackgroundColor(selected ? 0x66FFFFFF : Color.TRANSPARENT);
        }
    }

    private void buildColorList() {
        colorList.removeAllViews();
        // Each swatch is a 32 dp circle with a 6 dp margin on every side and a 1 dp grey outline.
        int size = AppUtils.dpToPx(getContext(), 32);
        int margin = AppUtils.dpToPx(getContext(), 6);
        for (final int color : COLORS) {
            View swatch = new View(requireContext());
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(color);
            shape.setStroke(AppUtils.dpToPx(getContext(), 1), Color.GRAY);
            swatch.setBackground(shape);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            swatch.setLayoutParams(params);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A swatch changes only the colour; size, font and alignment stay as they are.
                    properties.setTextColor(color);
                    applyPropertiesToEditText();
                }
            });
            colorList.addView(swatch);
        }
    }
}
