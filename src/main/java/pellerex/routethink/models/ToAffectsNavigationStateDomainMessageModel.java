package pellerex.routethink.models;

import pellerex.routethink.domain.AffectsNavigationState;

/**
 * Implemented by models that convert to a domain object affecting navigation state.
 */
public interface ToAffectsNavigationStateDomainMessageModel<T extends AffectsNavigationState> {
    T toDomain();
}
