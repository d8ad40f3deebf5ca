package layout.organic;

/** Data provider keys of the organic layout. */
public final class OrganicKeys {
  /** Marks the nodes that the overlap pass after the layout may move. */
  public static final Object MOVABLE_NODES_KEY = "layout.organic.OrganicKeys.MOVABLE_NODES_KEY";

  /**
   * Holds constants only and is not instantiated.
   */
  private OrganicKeys() {
  }
}
