package com.lorrarex.doraemon.image.cache;

class DoraemonImageLoader$7$1 implements Runnable {
    DoraemonImageLoader$7$1(DoraemonImageLoader$7 task) {
        this.outer = task;

    }

    /**
     * Runs on the main thread. Entries whose fetch failed are null.
     */
    public void run() {
        this.outer.callback.onImagesLoaded(this.outer.bitmaps);
    }

    final DoraemonImageLoader$7 outer;
}
