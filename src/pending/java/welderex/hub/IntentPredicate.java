/*
 * Stateless singleton Predicate whose test forwards to IntentSanitizer.Builder.l; and, negate and
 * or are built by PredicateDefaults around this instance.
 */
package welderex.hub;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class IntentPredicate implements Predicate {
  public static final IntentPredicate INSTANCE = new IntentPredicate();

  /**
   * The constructor is private, so INSTANCE is the only instance.
   */
  private IntentPredicate() {
  }

  @Override
  public final boolean test(Object o) {
    return IntentSanitizer.Builder.l(o);
  }

  @Override
  public Predicate and(Predicate predicate) {
    return PredicateDefaults.and(this, predicate);
  }

  @Override
  public Predicate negate() {
    return PredicateDefaults.negate(this);
  }

  @Override
  public Predicate or(Predicate predicate) {
    return PredicateDefaults.or(this, predicate);
  }
}
