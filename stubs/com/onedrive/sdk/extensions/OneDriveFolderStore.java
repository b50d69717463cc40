// Stand-in for the OneDrive service behind the OneDrive SDK for Android (not served; its sign-in
// needs a Microsoft account): the account's drive is kept in a folder, and each request reads or
// changes that folder. Items are addressed by their path in the folder ("" is the root), their
// parents by "/drive/root:" plus that path, as the service does.
package com.onedrive.sdk.extensions;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class OneDriveFolderStore implements IOneDriveClient, IDriveRequestBuilder {
    private static final String ROOT = "/drive/root:";
    private final File root;

    public OneDriveFolderStore(File root) {
        this.root = root;
        root.mkdirs();
    }

    @Override
    public IDriveRequestBuilder getDrive() {
        return this;
    }

    @Override
    public IItemRequestBuilder getRoot() {
        return new ItemBuilder("");
    }

    @Override
    public IItemRequestBuilder getItems(String id) {
        return new ItemBuilder(id);
    }

    private File file(String path) {
        if (Arrays.asList(path.split("/")).contains("..")) throw new ClientException("Invalid path " + path, null);
        return path.isEmpty() ? root : new File(root, path);
    }

    private File existing(String path) {
        File file = file(path);
        if (!file.exists()) throw new ClientException("Item not found: " + path, null);
        return file;
    }

    private static String child(String parent, String name) {
        return parent.isEmpty() ? name : parent + "/" + name;
    }

    private String pathOf(File file) {
        return root.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/');
    }

    /** The folder a reference names: by path ("/drive/root:/a") or by id. */
    private String parentOf(ItemReference reference) {
        if (reference.id != null) return reference.id;
        return reference.path.replaceFirst("^" + ROOT + "/?", "");
    }

    private JsonObject json(File file) {
        JsonObject item = new JsonObject();
        String path = pathOf(file);
        String parent = path.contains("/") ? path.substring(0, path.lastIndexOf('/')) : "";
        item.addProperty("id", path);
        item.addProperty("name", file.getName());
        JsonObject reference = new JsonObject();
        reference.addProperty("id", parent);
        reference.addProperty("path", parent.isEmpty() ? ROOT : ROOT + "/" + parent);
        item.add("parentReference", reference);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        item.addProperty("lastModifiedDateTime", format.format(new Date(file.lastModified())));
        if (file.isDirectory()) {
            JsonObject folder = new JsonObject();
            String[] children = file.list();
            folder.addProperty("childCount", children == null ? 0 : children.length);
            item.add("folder", folder);
        } else {
            item.addProperty("size", file.length());
            JsonObject facet = new JsonObject();
            facet.addProperty("mimeType", "application/octet-stream");
            item.add("file", facet);
        }
        return item;
    }

    /**
     * Fills only id, name and folder; parentReference, size and the other fields stay null,
     * whereas the service returns them with the item.
     */
    private Item item(File file) {
        Item item = new Item();
        item.id = pathOf(file);
        item.name = file.getName();
        if (file.isDirectory()) item.folder = new Folder();
        return item;
    }

    private class ItemBuilder implements IItemRequestBuilder, IItemRequest {
        private final String path;

        ItemBuilder(String path) {
            this.path = path;
        }

        @Override
        public IItemRequest buildRequest() {
            return this;
        }

        @Override
        public IItemCollectionRequestBuilder getChildren() {
            return new Children(path);
        }

        @Override
        public IItemStreamRequestBuilder getContent() {
            return new Content(path);
        }

        @Override
        public IThumbnailSetCollectionRequestBuilder getThumbnails() {
            // The store makes no thumbnails: the item has no thumbnail sets.
            return () -> callback -> callback.success(() -> {
                JsonObject page = new JsonObject();
                page.add("value", new JsonArray());
                return page;
            });
        }

        @Override
        public ICreateLinkRequestBuilder getCreateLink(String type) {
            return () -> () -> {
                JsonObject link = new JsonObject();
                link.addProperty("type", type);
                // The link's webUrl is a file: URI of the item in the folder, not a sharing
                // address on the web as the service gives.
                link.addProperty("webUrl", existing(path).toURI().toString());
                JsonObject permission = new JsonObject();
                permission.add("link", link);
                return new Permission(permission);
            };
        }

        @Override
        public ICopyRequestBuilder getCopy(String name, ItemReference parentReference) {
            return () -> () -> {
                File target = file(child(parentOf(parentReference), name));
                try {
                    copy(existing(path), target);
                } catch (IOException e) {
                    throw new ClientException("Copy failed", e);
                }
                return item(target);
            };
        }

        private void copy(File from, File to) throws IOException {
            if (from.isDirectory()) {
                to.mkdirs();
                for (File f : from.listFiles()) copy(f, new File(to, f.getName()));
            } else {
                to.getParentFile().mkdirs();
                Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }

        @Override
        public Item get() {
            return item(existing(path));
        }

        /**
         * Runs the update on the calling thread and reports to the callback before returning,
         * whereas the SDK sends the request in the background and calls back later.
         */
        @Override
        public void patch(Item sourceItem, ICallback<Item> callback) {
            Item result;
            try {
                result = update(sourceItem);
            } catch (ClientException e) {
                callback.failure(e);
                return;
            }
            callback.success(result);
        }

        /** A new name renames the item, a new parent moves it. */
        @Override
        public Item update(Item sourceItem) {
            File file = existing(path);
            String parent = sourceItem.parentReference != null ? parentOf(sourceItem.parentReference) : pathOf(file.getParentFile());
            File target = file(child(parent, sourceItem.name != null ? sourceItem.name : file.getName()));
            if (!target.equals(file) && (target.exists() || !file.renameTo(target))) {
                throw new ClientException("Name already exists: " + target.getName(), null);
            }
            return item(target);
        }

        @Override
        public void delete() {
            // Removes the item and everything under it for good, whereas the service moves a
            // deleted item to the recycle bin.
            deleteAll(existing(path));
        }

        private void deleteAll(File file) {
            File[] children = file.listFiles();
            if (children != null) for (File f : children) deleteAll(f);
            file.delete();
        }
    }

    private class Children implements IItemCollectionRequestBuilder, IItemCollectionRequest {
        private final String path;

        Children(String path) {
            this.path = path;
        }

        @Override
        public IItemCollectionRequest buildRequest() {
            return this;
        }

        /** The child named [name] (the service takes a name here for uploads). */
        @Override
        public IItemRequestBuilder byId(String name) {
            return new ItemBuilder(child(path, name));
        }

        @Override
        public IItemCollectionPage get() {
            // Every child comes back in one page sorted by name, with no next-page link, whereas
            // the service splits long listings into pages.
            File[] files = existing(path).listFiles();
            JsonArray value = new JsonArray();
            if (files != null) {
                Arrays.sort(files, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
                for (File f : files) value.add(json(f));
            }
            JsonObject page = new JsonObject();
            page.add("value", value);
            return () -> page;
        }

        @Override
        public Item create(Item newItem) {
            File folder = file(child(path, newItem.name));
            if (newItem.folder == null || folder.exists() || !folder.mkdirs()) {
                throw new ClientException("Cannot create " + newItem.name, null);
            }
            return item(folder);
        }
    }

    private class Content implements IItemStreamRequestBuilder, IItemStreamRequest {
        private final String path;

        Content(String path) {
            this.path = path;
        }

        @Override
        public IItemStreamRequest buildRequest() {
            return this;
        }

        @Override
        public InputStream get() {
            try {
                return new FileInputStream(existing(path));
            } catch (IOException e) {
                throw new ClientException("Cannot read " + path, e);
            }
        }

        @Override
        public Item put(byte[] fileContents) {
            File file = file(path);
            try {
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), fileContents);
            } catch (IOException e) {
                throw new ClientException("Cannot write " + path, e);
            }
            return item(file);
        }
    }
}
