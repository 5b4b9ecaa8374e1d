/*
 * Stand-in for Realm's io.realm.RealmConfiguration: a small replacement written from this app's
 * calls, because the Realm library is not served here. It only names the file, under the context's
 * files directory, where the Realm stand-in keeps its committed objects.
 */
package io.realm;

import android.content.Context;

import java.io.File;

public class RealmConfiguration {
    private final File file;

    private RealmConfiguration(File file) {
        this.file = file;
    }

    File getFile() {
        return file;
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(new File(context.getFilesDir(), "default.realm.json"));
        }
    }
}
