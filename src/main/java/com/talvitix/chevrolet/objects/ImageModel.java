/*
 * Describes one image with its path, uri, flags and capture data. compareTo orders by entryId
 * descending, so sorting puts the largest id first; for example, 9 comes before 4.
 */
package com.talvitix.chevrolet.objects;

public class ImageModel implements Comparable<ImageModel> {
    public String path;
    public long entryId;
    public String uri;
    public boolean isActive;
    public boolean isManagerReport;
    public int type;
    public long captureTime;
    public boolean fromUri;
    public String name;
    public int position;

    @Override
    public int compareTo(ImageModel o) {
        return Long.compare(o.entryId, this.entryId);
    }
}
