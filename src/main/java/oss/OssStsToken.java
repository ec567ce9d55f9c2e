package oss;

import java.io.Serializable;

/**
 * The temporary (STS) credentials for uploads to the object store, kept in the cache as they came.
 */
public class OssStsToken implements Serializable {
}
