/*
 * Reads two category lists from the app's assets, then flattens them into a single list of
 * ArxivCategory. Third-level entries are matched to their second-level parent by objectId. A
 * second-level entry with no children becomes a category of its own. As a side effect, the parsed
 * second-level list is kept in secondCategoryItems, so loadCategoriesFromJson must run before that
 * property is read. Read and parse failures are logged and rethrown as RuntimeException.
 */
package com.peltatix.arxivchat.model

import android.content.Context
import java.io.IOException
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

object DataLoader {

    private val json = Json {
        ignoreUnknownKeys = true // 忽略 JSON 中存在但模型中没有的字段
        isLenient = true // 允许解析格式稍微不严格的 JSON
    }

    // 二级分类数据，以便查找
    lateinit var secondCategoryItems: List<JsonSecondCategoryData>
        /**
         * Only loadCategoriesFromJson assigns this. Reading it before the first call throws
         * UninitializedPropertyAccessException.
         */
        private set

    fun loadCategoriesFromJson(context: Context): List<ArxivCategory> {
        val secondCategoryJson: String
        try {
            secondCategoryJson = context.assets.open("ArxivSecondSubCategory.json").bufferedReader().use { it.readText() }
            // This is assigned before the third-level file is read. If that later step throws,
            // secondCategoryItems stays set to the new list.
            secondCategoryItems = json.decodeFromString<List<JsonSecondCategoryData>>(secondCategoryJson)
        } catch (e: IOException) {
            System.err.println("Error reading ArxivSecondSubCategory.json from assets: ${e.message}")
            throw RuntimeException("Failed to load JSON asset: ArxivSecondSubCategory.json", e)
        } catch (e: Exception) {
            System.err.println("Error parsing ArxivSecondSubCategory.json: ${e.message}")
            throw RuntimeException("Failed to parse JSON asset: ArxivSecondSubCategory.json", e)
        }

        val thirdCategoryJson: String
        val thirdCategoryItems: List<JsonThirdCategoryData>
        try {
            thirdCategoryJson = context.assets.open("ArxivThreeSubCategory.json").bufferedReader().use { it.readText() }
            thirdCategoryItems = json.decodeFromString<List<JsonThirdCategoryData>>(thirdCategoryJson)
        } catch (e: IOException) {
            System.err.println("Error reading ArxivThreeSubCategory.json from assets: ${e.message}")
            throw RuntimeException("Failed to load JSON asset: ArxivThreeSubCategory.json", e)
        } catch (e: Exception) {
            System.err.println("Error parsing ArxivThreeSubCategory.json: ${e.message}")
            throw RuntimeException("Failed to parse JSON asset: ArxivThreeSubCategory.json", e)
        }

        val allCategories = mutableListOf<ArxivCategory>()

        // 按 objectId 索引二级分类，用于查找其完整信息
        val secondCategoryMap = secondCategoryItems.associateBy { it.objectId }

        // 处理二级分类及其对应的三级分类
        secondCategoryItems.forEach { secondCategory ->
            val currentSecondCatName = secondCategory.name
            val currentSecondCatZhName = secondCategory.zh_name
            val currentSecondCatId = secondCategory.id // 在二级映射文件中的 ID

            // This scans every third-level item once per second-level item. A third-level item
            // whose objectID matches no second-level objectId never reaches the result. With
            // duplicate objectIds, an item appears once for each match.
            val thirdCategoriesInThisSecond = thirdCategoryItems.filter {
                it.arxivSecondSubCategory.objectID == secondCategory.objectId // 通过 objectId 匹配
            }

            // For example, a second-level entry with objectId "A" and two children yields two
            // categories, both with parentGroup set to its id. With no children, it yields one
            // category whose id equals its parentGroup.
            if (thirdCategoriesInThisSecond.isNotEmpty()) {
                // 如果存在三级分类，则将二级和三级名称组合
                thirdCategoriesInThisSecond.forEach { thirdCategory ->
                    allCategories.add(
                        ArxivCategory(
                            id = thirdCategory.id, // 使用三级分类的 ID
                            name = thirdCategory.name,
                            zh_name = thirdCategory.zh_name,
                            parentGroup = currentSecondCatId, // 关联到二级分类的 ID
                        )
                    )
                }
            } else {
                // 如果没有三级分类，则只使用二级名称
                // 在这种情况下，ID 可以使用二级分类的 ID
                allCategories.add(
                    ArxivCategory(
                        id = currentSecondCatId, // 使用二级分类的 ID 作为主 ID
                        name = currentSecondCatName,
                        zh_name = currentSecondCatZhName,
                        parentGroup = currentSecondCatId // 自身就是二级分类
                    )
                )
            }
        }
        // The result follows the order of the second-level file, and within each parent the order
        // of the third-level file.
        return allCategories
    }

    // 从 assets 读取并解析 JSON 文件
    private inline fun <reified T> loadJsonAsset(context: Context, fileName: String): T {
        try {
            val jsonString = context.assets.open(fileName).bufferedReader().use { it.readText() }
            return json.decodeFromString<T>(jsonString)
        } catch (e: IOException) {
            System.err.println("Error reading $fileName from assets: ${e.message}")
            throw RuntimeException("Failed to load JSON asset: $fileName", e)
        } catch (e: Exception) {
            System.err.println("Error parsing $fileName: ${e.message}")
            throw RuntimeException("Failed to parse JSON asset: $fileName", e)
        }
    }
}
