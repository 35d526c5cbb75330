package app.remote

/** A remote whose @Expose fields DeviceHelper keeps between starts (saveObject, loadObject). */
interface StoredObject
