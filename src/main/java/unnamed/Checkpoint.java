/*
 * Mutable holder for a label plus nullable start, end, creation and update times.
 */
package unnamed;

public class Checkpoint {
    public String label;
    public Long startTime;
    public Long endTime;
    public Long createdAt;
    public Long updatedAt;

    public Checkpoint() {}
}
