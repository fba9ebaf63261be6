package ir.dorrora.android.Model;

/**
 * Base entity.
 */
public class EntityBase {
}
