/*
 * Plain data holder for one species' identifiers, names and taxonomy.
 */
package com.welletro.justbirds.model;

public class Bird {
    public String avibaseId;
    public String latinName;
    public String commonName;
    public String order;
    public String family;
}
