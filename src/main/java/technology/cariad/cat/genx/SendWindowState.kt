/*
 * Two-state flag telling whether the send window can take another send request.
 */
package technology.cariad.cat.genx

enum class SendWindowState {
    /**
     * The send window is full and can't take any more send requests right now.
     */
    FULL,

    /**
     * The send window has capacity available.
     */
    CAPACITY_AVAILABLE
}
