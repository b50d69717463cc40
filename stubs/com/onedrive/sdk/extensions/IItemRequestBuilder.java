// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk, onedrive-sdk-android), which no registry serves
// any more and whose sign-in (MSA/ADAL) needs a Microsoft account on a device.
package com.onedrive.sdk.extensions;

public interface IItemRequestBuilder {
    IItemRequest buildRequest();

    IItemCollectionRequestBuilder getChildren();

    IThumbnailSetCollectionRequestBuilder getThumbnails();

    ICreateLinkRequestBuilder getCreateLink(String type);

    ICopyRequestBuilder getCopy(String name, ItemReference parentReference);

    IItemStreamRequestBuilder getContent();
}
