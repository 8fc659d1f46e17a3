// Stand-in for yancy ImageSelector's ImageConfig. The picker itself is not part of this build
// (see ImageSelector); only an uncalled private method of the app builds one. The builder takes
// the settings that method passes and keeps none of them, since no picker reads them.
package com.yancy.imageselector;

public class ImageConfig {

    private ImageConfig() {
    }

    public static class Builder {

        public Builder(ImageLoader imageLoader) {
        }

        public Builder steepToolBarColor(int color) {
            return this;
        }

        public Builder titleBgColor(int color) {
            return this;
        }

        public Builder titleSubmitTextColor(int color) {
            return this;
        }

        public Builder titleTextColor(int color) {
            return this;
        }

        public Builder crop(int aspectX, int aspectY, int outputX, int outputY) {
            return this;
        }

        public Builder singleSelect() {
            return this;
        }

        public Builder showCamera() {
            return this;
        }

        public Builder filePath(String path) {
            return this;
        }

        public ImageConfig build() {
            return new ImageConfig();
        }
    }
}
