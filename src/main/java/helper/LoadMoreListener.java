package helper;

/**
 * Told by a paged list's adapter when its last item is shown, so the next page can be fetched.
 */
public interface LoadMoreListener {

    void onLoadMore(int position);
}
