/*
 * A visitor created with no outer visitor (null) at the given API level. The static helpers
 * forward index and size visits to a given delegate.
 */
package unnamed;

/** The visitor that a DelegatingVisitor forwards to. */
public class Delegate extends VisitorBase {
    public Delegate(int api) {
        super(api, null);
    }

    public static void applyIndex(Delegate delegate, int index) {
        delegate.visitIndex(index);
    }

    public static void applySize(Delegate delegate, int n) {
        delegate.visitSize(n);
    }
}
