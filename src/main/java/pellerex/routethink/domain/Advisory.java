package pellerex.routethink.domain;

import java.io.Serializable;

/**
 * Contains some information relevant to the user about a specific trip update.
 */
public abstract class Advisory implements Serializable {
}
