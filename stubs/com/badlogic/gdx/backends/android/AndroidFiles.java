package com.badlogic.gdx.backends.android;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.badlogic.gdx.files.FileHandle;

import java.io.File;

/**
 * Stand-in for libGDX's Android backend files (served only as an AAR): as on Android, local files
 * live in the app's files folder (Gdx.files.local("x") is getFilesDir()/x). Internal, classpath,
 * external and absolute files are libGDX's headless ones, internal from the working directory (the
 * assets folder).
 */
public class AndroidFiles implements Files {
    public final HeadlessFiles headless = new HeadlessFiles();
    public final File localDir;

    public AndroidFiles(File localDir) {
        this.localDir = localDir;
    }

    @Override
    public FileHandle getFileHandle(String path, FileType type) {
        return type == FileType.Local ? local(path) : headless.getFileHandle(path, type);
    }

    @Override
    public FileHandle classpath(String path) {
        return headless.classpath(path);
    }

    @Override
    public FileHandle internal(String path) {
        return headless.internal(path);
    }

    @Override
    public FileHandle external(String path) {
        return headless.external(path);
    }

    @Override
    public FileHandle absolute(String path) {
        return headless.absolute(path);
    }

    @Override
    public FileHandle local(String path) {
        return new LocalFileHandle(new File(path));
    }

    @Override
    public String getExternalStoragePath() {
        return headless.getExternalStoragePath();
    }

    @Override
    public boolean isExternalStorageAvailable() {
        return headless.isExternalStorageAvailable();
    }

    @Override
    public String getLocalStoragePath() {
        return localDir.getAbsolutePath() + File.separator;
    }

    @Override
    public boolean isLocalStorageAvailable() {
        return true;
    }

    // A local file: its path stays relative (as list() and path() give it), the file is under localDir.
    public class LocalFileHandle extends FileHandle {
        public LocalFileHandle(File file) {
            super(file, FileType.Local);
        }

        @Override
        public FileHandle child(String name) {
            return new LocalFileHandle(file.getPath().length() == 0 ? new File(name) : new File(file, name));
        }

        @Override
        public FileHandle sibling(String name) {
            // libGDX's FileHandle throws for the sibling of the root (an empty path). Here
            // getParent() is then null, so the result is the named file directly under localDir.
            return new LocalFileHandle(new File(file.getParent(), name));
        }

        @Override
        public FileHandle parent() {
            File parent = file.getParentFile();
            return new LocalFileHandle(parent == null ? new File("") : parent);
        }

        @Override
        public File file() {
            return new File(localDir, file.getPath());
        }
    }
}
