/*
 * Holds fixed names used elsewhere: the preferences key for the saved tree uri, the CardInBox
 * folder name, and the boxId string.
 */
package storage

class StorageConfig {

    companion object {
        private val boxId = "cards.putin.box"
        private val treeFolder = "uriTree"
        private val cardInBoxName = "CardInBox"

        fun getCardInBoxName(): String {
            return cardInBoxName
        }

        fun getBoxId() : String {
            return boxId
        }

        fun getTreeFolder() : String {
            return treeFolder
        }
    }
}
