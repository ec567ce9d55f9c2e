/*
 * Empty implementation of LegacyDao that reports no required type converters.
 */
package db;

import java.util.Collections;
import java.util.List;

public final class LegacyDaoImpl implements LegacyDao {

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
