/*
 * Turns a two-letter region code ("ro", "uk", "ie", "se", "dk", "fr", "de", "us") into the values
 * shown for that region's bird add-on: a localized name, purchase text, a drawable id, a species
 * count and a numeric index. getAddOnsForSale builds one BirdAddOn for each of the eight regions
 * by calling getAddOnName and getPurchasableCount, so those lookups and the list must agree on the
 * same codes. The string lookups read resources through BasicApplication.getContext(), so they
 * need that context to be available. Each lookup calls equals on its argument, so a null code
 * throws NullPointerException, and matching is case-sensitive ("UK" matches nothing).
 */
package com.welletro.justbirds.utils;

import com.lanbebex.utils.ui.BasicApplication;
import com.welletro.justbirds.R;
import com.welletro.justbirds.model.BirdAddOn;

import java.util.ArrayList;

public class RegionsUtils {

    /**
     * Returns the localized add-on title for a known code. Any other code gets the empty string,
     * not null, so callers can show it directly without a null check.
     */
    public static String getAddOnName(String addOn) {
        String name = "";

        if (addOn.equals("ro")) {
            name = BasicApplication.getContext().getString(R.string.birds_romania);
        } else if (addOn.equals("uk")) {
            name = BasicApplication.getContext().getString(R.string.birds_uk);
        } else if (addOn.equals("ie")) {
            name = BasicApplication.getContext().getString(R.string.birds_ie);
        } else if (addOn.equals("se")) {
            name = BasicApplication.getContext().getString(R.string.birds_se);
        } else if (addOn.equals("dk")) {
            name = BasicApplication.getContext().getString(R.string.birds_dk);
        } else if (addOn.equals("fr")) {
            name = BasicApplication.getContext().getString(R.string.birds_fr);
        } else if (addOn.equals("de")) {
            name = BasicApplication.getContext().getString(R.string.birds_de);
        } else if (addOn.equals("us")) {
            name = BasicApplication.getContext().getString(R.string.birds_us);
        }

        return name;
    }

    /**
     * Gives each region a fixed index from 0 to 7 in the order ro, uk, ie, se, dk, fr, de, us. For
     * example, "fr" reaches the sixth branch and returns 5. Any other code returns 99, which stays
     * clear of the 0 to 7 range.
     */
    public static int getUniqueInt(String addOn) {
        int uniqueInt = 0;
        if (addOn.equals("ro")) {
            uniqueInt = 0;
        } else if (addOn.equals("uk")) {
            uniqueInt = 1;
        } else if (addOn.equals("ie")) {
            uniqueInt = 2;
        } else if (addOn.equals("se")) {
            uniqueInt = 3;
        } else if (addOn.equals("dk")) {
            uniqueInt = 4;
        } else if (addOn.equals("fr")) {
            uniqueInt = 5;
        } else if (addOn.equals("de")) {
            uniqueInt = 6;
        } else if (addOn.equals("us")) {
            uniqueInt = 7;
        } else {
            // 99 marks an unknown region.
            uniqueInt = 99;
        }
        return uniqueInt;
    }

    /**
     * Unlike getAddOnName, an unknown code leaves the initial null in place, so callers must
     * handle a null result.
     */
    public static String getPurchaseText(String addOn) {
        String purchaseText = null;
        if (addOn.equals("ro")) {
            purchaseText = BasicApplication.getContext().getString(R.string.purchase_birds_ro);
        } else if (addOn.equals("uk")) {
            purchaseText = BasicApplication.getContext().getString(R.string.purchase_birds_uk);
        } else if (addOn.equals("ie")) {
            purchaseText = BasicApplication.getContext().getString(R.string.purchase_birds_ie);
        } else if (addOn.equals("se")) {
            purchaseText = BasicApplication.getContext().getString(R.string.purchase_birds_se);
        } else if (addOn.equals("dk")) {
            purchaseText = BasicApplication.getContext().getString(R.string.purchase_birds_dk);
        } else if (addOn.equals("fr")) {
            purchaseText = BasicApplication.getContext().getString(R.string.purchase_birds_fr);
        } else if (addOn.equals("de")) {
            purchaseText = BasicApplication.getContext().getString(R.string.purchase_birds_de);
        } else if (addOn.equals("us")) {
            purchaseText = BasicApplication.getContext().getString(R.string.purchase_birds_us);
        }

        return purchaseText;
    }

    /**
     * Only two drawables are used, and they alternate by branch: ro, ie, dk and de get the ro
     * image, while uk, se, fr and us get the uk image.
     */
    public static int getPurchaseBird(String addOn) {
        // This default also covers any unrecognized code, so the method always returns a valid
        // drawable id.
        int purchaseBird = R.drawable.bird_purchase_uk;
        if (addOn.equals("ro")) {
            purchaseBird = R.drawable.bird_purchase_ro;
        } else if (addOn.equals("uk")) {
            purchaseBird = R.drawable.bird_purchase_uk;
        } else if (addOn.equals("ie")) {
            purchaseBird = R.drawable.bird_purchase_ro;
        } else if (addOn.equals("se")) {
            purchaseBird = R.drawable.bird_purchase_uk;
        } else if (addOn.equals("dk")) {
            purchaseBird = R.drawable.bird_purchase_ro;
        } else if (addOn.equals("fr")) {
            purchaseBird = R.drawable.bird_purchase_uk;
        } else if (addOn.equals("de")) {
            purchaseBird = R.drawable.bird_purchase_ro;
        } else if (addOn.equals("us")) {
            purchaseBird = R.drawable.bird_purchase_uk;
        }

        return purchaseBird;
    }

    /**
     * Returns a fixed species count per region, for example 737 for "us" and 357 for "ro". An
     * unknown code returns 0.
     */
    public static int getPurchasableCount(String addOn) {
        int purchasableCount = 0;
        if (addOn.equals("ro")) {
            purchasableCount = 357;
        } else if (addOn.equals("uk")) {
            purchasableCount = 533;
        } else if (addOn.equals("ie")) {
            purchasableCount = 424;
        } else if (addOn.equals("se")) {
            purchasableCount = 452;
        } else if (addOn.equals("dk")) {
            purchasableCount = 429;
        } else if (addOn.equals("fr")) {
            purchasableCount = 489;
        } else if (addOn.equals("de")) {
            purchasableCount = 458;
        } else if (addOn.equals("us")) {
            purchasableCount = 737;
        }

        return purchasableCount;
    }

    /**
     * Builds a new list on every call, with the regions in the order us, uk, ie, se, dk, fr, de,
     * ro. This differs from getUniqueInt's numbering: "ro" sits at list position 7 but has unique
     * int 0, so a list position must not be used as that index.
     */
    public static ArrayList<BirdAddOn> getAddOnsForSale() {
        ArrayList<BirdAddOn> addOnsForSale = new ArrayList<>();

        // Each entry sets region first, because the name and species lookups below read it. The
        // flag icon is assigned directly rather than through a helper method.
        BirdAddOn addOn_us = new BirdAddOn();
        addOn_us.region = "us";
        addOn_us.name = RegionsUtils.getAddOnName(addOn_us.region);
        addOn_us.icFlag = R.drawable.ic_flag_us;
        addOn_us.numSpecies = RegionsUtils.getPurchasableCount(addOn_us.region);
        addOnsForSale.add(addOn_us);

        BirdAddOn addOn_uk = new BirdAddOn();
        addOn_uk.region = "uk";
        addOn_uk.name = RegionsUtils.getAddOnName(addOn_uk.region);
        addOn_uk.icFlag = R.drawable.ic_flag_uk;
        addOn_uk.numSpecies = RegionsUtils.getPurchasableCount(addOn_uk.region);
        addOnsForSale.add(addOn_uk);

        BirdAddOn addOn_ie = new BirdAddOn();
        addOn_ie.region = "ie";
        addOn_ie.name = RegionsUtils.getAddOnName(addOn_ie.region);
        addOn_ie.icFlag = R.drawable.ic_flag_ie;
        addOn_ie.numSpecies = RegionsUtils.getPurchasableCount(addOn_ie.region);
        addOnsForSale.add(addOn_ie);

        BirdAddOn addOn_se = new BirdAddOn();
        addOn_se.region = "se";
        addOn_se.name = RegionsUtils.getAddOnName(addOn_se.region);
        addOn_se.icFlag = R.drawable.ic_flag_se;
        addOn_se.numSpecies = RegionsUtils.getPurchasableCount(addOn_se.region);
        addOnsForSale.add(addOn_se);

        BirdAddOn addOn_dk = new BirdAddOn();
        addOn_dk.region = "dk";
        addOn_dk.name = RegionsUtils.getAddOnName(addOn_dk.region);
        addOn_dk.icFlag = R.drawable.ic_flag_dk;
        addOn_dk.numSpecies = RegionsUtils.getPurchasableCount(addOn_dk.region);
        addOnsForSale.add(addOn_dk);

        BirdAddOn addOn_fr = new BirdAddOn();
        addOn_fr.region = "fr";
        addOn_fr.name = RegionsUtils.getAddOnName(addOn_fr.region);
        addOn_fr.icFlag = R.drawable.ic_flag_fr;
        addOn_fr.numSpecies = RegionsUtils.getPurchasableCount(addOn_fr.region);
        addOnsForSale.add(addOn_fr);

        BirdAddOn addOn_de = new BirdAddOn();
        addOn_de.region = "de";
        addOn_de.name = RegionsUtils.getAddOnName(addOn_de.region);
        addOn_de.icFlag = R.drawable.ic_flag_de;
        addOn_de.numSpecies = RegionsUtils.getPurchasableCount(addOn_de.region);
        addOnsForSale.add(addOn_de);

        BirdAddOn addOn_ro = new BirdAddOn();
        addOn_ro.region = "ro";
        addOn_ro.name = RegionsUtils.getAddOnName(addOn_ro.region);
        addOn_ro.icFlag = R.drawable.ic_flag_ro;
        addOn_ro.numSpecies = RegionsUtils.getPurchasableCount(addOn_ro.region);
        addOnsForSale.add(addOn_ro);

        // Supporting a new region means adding a branch to each lookup method above and an entry
        // here; otherwise its name is empty and its count is 0.
        return addOnsForSale;
    }

}
