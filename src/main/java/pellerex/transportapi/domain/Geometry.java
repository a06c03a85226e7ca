/*
 * A serializable base type for shapes; it declares no members itself.
 */
package pellerex.transportapi.domain;

import java.io.Serializable;

public abstract class Geometry implements Serializable { }
