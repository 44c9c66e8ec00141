package app.fragments

class InstagramStatus : BaseMediaFragment() {

    override fun getMediaPath(): String {
        return "/A1 Instagram"
    }

    /**
     * Media type code 3, distinct from the 2 returned by WhatsAppStatus.
     */
    override fun getMediaType(): Int {
        return 3
    }

    companion object {

        var enabled: Boolean = false;
    }
}
