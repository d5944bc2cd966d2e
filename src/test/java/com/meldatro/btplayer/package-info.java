/**
 * The portal stand-in serves HTTPS with the JDK's own TLS, which Robolectric's Conscrypt breaks.
 */
@ConscryptMode(ConscryptMode.Mode.OFF)
package com.meldatro.btplayer;

import org.robolectric.annotation.ConscryptMode;
