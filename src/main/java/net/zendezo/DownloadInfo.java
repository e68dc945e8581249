/*
 * Plain holder for one download's URL, tag, listener and target file path.
 */
package net.zendezo;

public class DownloadInfo {

    public String url;

    public Object tag;

    public DownloadListener2 listener;

    public String filePath;
}
