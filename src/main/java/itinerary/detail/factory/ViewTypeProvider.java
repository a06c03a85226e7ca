package itinerary.detail.factory;

/**
 * Provides the view type associated with this object. The factory is used to dispatch to the
 * correct visit(..) method after a call to accept(..).
 */
public interface ViewTypeProvider {
    /**
     * Implementations call back the visit method for their own class and return its view type.
     */
    @ViewHolderFactory.ViewType
    int accept(ViewHolderFactory viewHolderFactory);
}
