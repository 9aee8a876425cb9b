/*
 * Outcome of a status query: isPro, and requestError when the query failed.
 */
package inapppurchases;

public class IabStatusData {
    public boolean isPro;
    public boolean requestError;
}
