package unnamed;

/** A visitor that forwards index and size to the next visitor, when there is one. */
public class VisitorBase {
    public final Delegate next;

    public VisitorBase(int api, Delegate next) {
        this.next = next;
    }

    public void visitIndex(int index) {
        if (next != null) next.visitIndex(index);
    }

    public void visitSize(int n) {
        if (next != null) next.visitSize(n);
    }
}
