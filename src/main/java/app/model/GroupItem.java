package app.model;

/**
 * One entry of an {@link ItemGroup}.
 */
public interface GroupItem {
    int getPosition();

    boolean isSelected();

    String getName();
}
