/*
 * An empty service base class with no fields or methods.
 */
package bap.core.service;

public class BaseService {
}
