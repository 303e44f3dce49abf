/*
 * Callbacks through which track screens report a chosen track or list of tracks, info text, or a
 * video to their host.
 */
package com.fenlaza.successpro.activity;

import com.fenlaza.successpro.bean.Status;

import java.util.ArrayList;

public interface TrackInterface {
    public void trackSubmitInterface(Status status, String type);
    public void trackSubmitInterfaces(ArrayList<Status>specialtyTracks, String type);
    public void TrackInfoInterface(String info);
    public void TrackVideoInterface (String video);
}
