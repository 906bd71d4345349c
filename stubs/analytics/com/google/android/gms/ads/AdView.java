// Stand-in for the ads AdView type, which no registry here serves. The code only declares a field of it.
package com.google.android.gms.ads;

/**
 * Not a View here, unlike the real AdView, which is a ViewGroup.
 */
public class AdView {
}
