// Stand-in for Facebook Audience Network's Ad: the common type of its ads, handed to listeners.
package com.facebook.ads;

public interface Ad {
}
