package app.media;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

/**
 * The cache file name is CommonUtils.digestHex of the key, which is used despite the parameter's
 * name.
 */
public class CacheFileNameGenerator implements FileNameGenerator {

    @Override
    public String generate(String ignored) { return CommonUtils.digestString(ignored); }

}
