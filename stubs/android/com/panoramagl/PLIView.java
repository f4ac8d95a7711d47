// Stand-in for PanoramaGL's PLIView, written from this project's callers
// (Detail360ViewPanoramicActivity): the panorama view a listener is told about.
package com.panoramagl;

public interface PLIView {
}
