package interfaces;

/**
 * Told which theme of a theme list was tapped.
 */
public interface OnThemeClickListener {
    void onThemeClick(int position);
}
