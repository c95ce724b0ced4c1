/*
 * Groups three renditions of one content-stack asset: the scrubber, the thumbnail and the main
 * content.
 */
package com.cytaza.android2.articlemodel.parser;

public class ContentStackAsset
{
	public AssetRendition scrubber;
	public AssetRendition thumbnail;
	public AssetRendition content;
}
