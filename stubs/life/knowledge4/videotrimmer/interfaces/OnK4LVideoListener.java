/*
 * Stand-in for the listener of the life.knowledge4.videotrimmer library, which no registry here
 * serves. It holds what TrimmerActivity implements.
 */
package life.knowledge4.videotrimmer.interfaces;

public interface OnK4LVideoListener {
    void onVideoPrepared();
}
