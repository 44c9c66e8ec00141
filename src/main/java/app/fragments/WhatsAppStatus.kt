package app.fragments

import androidx.loader.app.LoaderManager

class WhatsAppStatus : BaseMediaFragment() {

    override fun getMediaPath(): String {
        return "/A1 WhatsApp"
    }

    override fun getMediaType(): Int {
        // Media type code 2, distinct from the 3 returned by InstagramStatus.
        return 2
    }

    /**
     * Drops the loaded list as the view goes, so the tab reads its folder anew when it comes back.
     */
    override fun dropLoadedMedia() {
        LoaderManager.getInstance(this).destroyLoader(getMediaType())
    }

    companion object {

        var isSelectionMode: Boolean = false;
    }
}
