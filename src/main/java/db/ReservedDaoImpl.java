package db;

import java.util.Collections;
import java.util.List;

/**
 * Room implementation of ReservedDao; it has no methods beyond the converter list.
 */
public final class ReservedDaoImpl implements ReservedDao {

  /**
   * Room asks each DAO implementation for the type converters it needs; this one needs none.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
