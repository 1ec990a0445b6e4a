package com.allatia;

/**
 * One expansion file as the manifest declares it: main or patch, its version and its size.
 */
final class ExpansionFileInfo
{
    final boolean isMain;
    final int version;
    /**
     * The manifest's size in bytes; the tests deliver a file of exactly that length.
     */
    final long size;

    ExpansionFileInfo(boolean isMain, int version, long size)
    {
        this.isMain = isMain;
        this.version = version;
        this.size = size;
    }
}
