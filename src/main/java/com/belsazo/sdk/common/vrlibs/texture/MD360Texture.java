/*
 * Holds one texture ID that a subclass creates, where zero means no texture; updating, releasing
 * and destroying the texture are left to subclasses.
 */
package com.belsazo.sdk.common.vrlibs.texture;

public abstract class MD360Texture {
    private static final String TAG="MD360Texture";
    private static final int TEXTURE_EMPTY=0;
    //纹理 ID
    private int mTextureId=TEXTURE_EMPTY;

    protected abstract int createTextureId();

    public abstract boolean updateTexture();

    public abstract void release();

    public abstract void destroy();

    /**
     * create texture id
     */
    public void create(){
        int textureId=createTextureId();
        // A zero result is ignored, so a failed creation keeps whatever ID was stored before
        // instead of overwriting it with the empty value.
        if(!isEmpty(textureId)){
            mTextureId=textureId;
        }
    }

    /**
     * 当前 texture id
     */
    protected int getCurrentTextureId(){
        return mTextureId;
    }

    protected final boolean isEmpty(int textureId){
        return textureId==TEXTURE_EMPTY;
    }

}
