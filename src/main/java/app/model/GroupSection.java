package app.model;

/**
 * The parent section an {@link ItemGroup} belongs to.
 */
public class GroupSection {
}
