/*
 * Integer ids, one per bindable property name, numbered contiguously from 0 to 36.
 * DataBinderMapperImpl's InnerBrLookup maps each of these numbers back to the field's own name, so
 * changing a value or adding a field here means changing that table to match.
 */
package net.talrolor.xmap;

public class BR {
  /**
   * The id 0 is the first key in InnerBrLookup and maps back to "_all"; every other field counts
   * up by one from here, so no two fields share a number.
   */
  public static final int _all = 0;

  public static final int availableState = 1;

  public static final int cStringLatitude = 2;

  public static final int cStringLatitudeError = 3;

  public static final int cStringLongitude = 4;

  public static final int cStringLongitudeError = 5;

  public static final int description = 6;

  public static final int email = 7;

  public static final int emailError = 8;

  public static final int emailVisible = 9;

  public static final int enableUniqueId = 10;

  public static final int facebookLink = 11;

  public static final int facebookLinkVisible = 12;

  public static final int itemDescription = 13;

  public static final int itemDescriptionError = 14;

  public static final int itemPriceError = 15;

  public static final int itemPricePerMinuteError = 16;

  public static final int itemUniqueId = 17;

  public static final int itemUniqueIdError = 18;

  public static final int itemUniqueIdURl = 19;

  public static final int lastUpdateHour = 20;

  public static final int nameService = 21;

  public static final int phone = 22;

  public static final int phoneError = 23;

  public static final int phoneVisible = 24;

  public static final int priceRange = 25;

  public static final int profileCall = 26;

  public static final int profileChat = 27;

  public static final int profileName = 28;

  public static final int profileUser = 29;

  public static final int subtype = 30;

  public static final int useCurrentLocation = 31;

  public static final int viewModel = 32;

  public static final int website = 33;

  public static final int websiteVisible = 34;

  public static final int xsite = 35;

  public static final int xsiteLinkVisible = 36;
}
