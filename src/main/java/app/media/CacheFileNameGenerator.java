package app.media;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

/**
 * The cache file name is CommonUtils.digestString of the image's key.
 */
public class CacheFileNameGenerator implements FileNameGenerator {

    @Override
    public String generate(String imageUri) { return CommonUtils.digestString(imageUri); }

}
