package search;

/**
 * A row of the post search results.
 */
public class SearchItem extends PostSummary {
}
