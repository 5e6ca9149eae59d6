package unnamed;

/**
 * Visitor that forwards index and size callbacks to its delegate.
 */
public class DelegatingVisitor extends VisitorBase
{
    public final Delegate delegate;

    public DelegatingVisitor(Delegate primary)
    {
        super(7, primary);
        // The same delegate is also passed to the superclass.
        delegate = primary;
    }

    @Override
    public void visitIndex(int index) {
        // Forwarded through static helpers rather than calls on the delegate.
        Delegate.applyIndex(delegate, index);
    }

    @Override
    public void visitSize(int n) {
        Delegate.applySize(delegate, n);
    }
}
