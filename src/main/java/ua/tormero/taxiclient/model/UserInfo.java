/*
 * Empty class with no fields or methods; holds no data.
 */
package ua.tormero.taxiclient.model;

public class UserInfo {
}
