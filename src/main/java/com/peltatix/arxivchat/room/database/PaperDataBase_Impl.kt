/*
 * Implements the PaperDataBase that Room opens. It hands out one DAO object per DAO type and
 * supplies Room with an open delegate that creates, drops and checks ten tables plus Room's own
 * room_master_table. When Room opens the file, createAllTables builds a fresh schema,
 * onValidateSchema compares every live table with the expected layout, and onOpen starts change
 * tracking. The same ten table names recur in createAllTables, dropAllTables, onValidateSchema,
 * createInvalidationTracker and clearAllTables, so a table added or renamed in one place has to be
 * changed in all five. The schema version is 1, and no auto-migrations or specs are supplied.
 */
package com.peltatix.arxivchat.room.database

import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

import com.peltatix.arxivchat.room.dao.FavoritePaperDAO
import com.peltatix.arxivchat.room.dao.FavoritePaperDAO_Impl
import com.peltatix.arxivchat.room.dao.FindPaperDAO
import com.peltatix.arxivchat.room.dao.FindPaperDAO_Impl
import com.peltatix.arxivchat.room.dao.FollowPaperDAO
import com.peltatix.arxivchat.room.dao.FollowPaperDAO_Impl
import com.peltatix.arxivchat.room.dao.HotPaperDAO
import com.peltatix.arxivchat.room.dao.HotPaperDAO_Impl
import com.peltatix.arxivchat.room.dao.LatestPaperDAO
import com.peltatix.arxivchat.room.dao.LatestPaperDAO_Impl
import com.peltatix.arxivchat.room.dao.MathImageCacheDao
import com.peltatix.arxivchat.room.dao.MathImageCacheDao_Impl
import com.peltatix.arxivchat.room.dao.PaperChatDao
import com.peltatix.arxivchat.room.dao.PaperChatDao_Impl
import com.peltatix.arxivchat.room.dao.PaperDetailDAO
import com.peltatix.arxivchat.room.dao.PaperDetailDAO_Impl
import com.peltatix.arxivchat.room.dao.ReadPaperDao
import com.peltatix.arxivchat.room.dao.ReadPaperDao_Impl

import kotlin.Lazy
import kotlin.reflect.KClass

/**
 * Ties each abstract DAO accessor of PaperDataBase to its implementation class and gives Room the
 * schema and tracking setup. DAO implementations receive this database object as their only
 * constructor argument.
 */
public class PaperDataBase_Impl : PaperDataBase() {
  /**
   * Each DAO is built on its first request, not when the database is constructed. Kotlin's default
   * lazy is synchronized, so concurrent first calls still share one instance, and every later call
   * returns that same instance.
   */
  private val _latestPaperDAO: Lazy<LatestPaperDAO> = lazy {
    LatestPaperDAO_Impl(this)
  }

  /**
   * Same pattern as the other lazy fields. Building the DAO runs no SQL by itself; the work
   * happens only when its methods are called.
   */
  private val _hotPaperDAO: Lazy<HotPaperDAO> = lazy {
    HotPaperDAO_Impl(this)
  }

  private val _findPaperDAO: Lazy<FindPaperDAO> = lazy {
    FindPaperDAO_Impl(this)
  }

  private val _paperDetailDAO: Lazy<PaperDetailDAO> = lazy {
    PaperDetailDAO_Impl(this)
  }

  private val _followPaperDAO: Lazy<FollowPaperDAO> = lazy {
    FollowPaperDAO_Impl(this)
  }

  private val _readPaperDao: Lazy<ReadPaperDao> = lazy {
    ReadPaperDao_Impl(this)
  }

  private val _favoritePaperDAO: Lazy<FavoritePaperDAO> = lazy {
    FavoritePaperDAO_Impl(this)
  }

  /**
   * Built lazily like the rest. The table this DAO reads is keyed on three columns, as
   * createAllTables and onValidateSchema show.
   */
  private val _mathImageCacheDao: Lazy<MathImageCacheDao> = lazy {
    MathImageCacheDao_Impl(this)
  }

  /**
   * Built lazily like the other DAO fields. The chat table it is paired with uses an
   * auto-incremented id.
   */
  private val _paperChatDao: Lazy<PaperChatDao> = lazy {
    PaperChatDao_Impl(this)
  }

  /**
   * Room calls this to get the hooks it runs while opening the file: creating tables on a new
   * file, validating them, and running pre- and post-migration steps. No shared mutable state
   * exists between the hooks; each receives the open connection.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // Arguments are the schema version (1), the identity hash, and a second hash that Room also
    // accepts when comparing with the stored value. The first string must equal the value that
    // createAllTables writes into room_master_table. Otherwise an existing file would not match
    // the expected schema identity.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1, "097467b5e134e7edfa1f893578d7c3fc", "953f0f4c5e2a40894e1eea11f77a699c") {
      // Runs on a file with no schema yet. Every statement uses IF NOT EXISTS, so a table that
      // already exists is left untouched and keeps its rows, even if its columns differ;
      // onValidateSchema is what detects such a difference.
      public override fun createAllTables(connection: SQLiteConnection) {
        // Only this table uses a composite key (id, subject). The same id can be stored once per
        // subject: id 7 with subject "a" and id 7 with subject "b" are two rows, but a second (7,
        // "a") row conflicts. subject is NOT NULL because it is part of the key.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `papers` (`id` INTEGER NOT NULL, `title` TEXT, `znTitle` TEXT, `enSummary` TEXT, `zhSummary` TEXT, `detailLink` TEXT, `pdf` TEXT, `subjects` TEXT, `des` TEXT, `secondCat` TEXT, `comments` TEXT, `citeAs` TEXT, `timestamp` INTEGER, `readingTime` INTEGER, `subject` TEXT NOT NULL, `userOpt_downCount` INTEGER, `userOpt_isDown` INTEGER, `userOpt_isFavorite` INTEGER, `userOpt_isRead` INTEGER, `userOpt_isUp` INTEGER, `userOpt_upCount` INTEGER, PRIMARY KEY(`id`, `subject`))")
        // The key is id alone here, so subject does not separate rows: id 7 can appear only once
        // whatever its subject. orderIndex is NOT NULL, so every inserted row must carry a value.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `papers_find` (`id` INTEGER NOT NULL, `title` TEXT, `znTitle` TEXT, `enSummary` TEXT, `zhSummary` TEXT, `detailLink` TEXT, `pdf` TEXT, `subjects` TEXT, `des` TEXT, `secondCat` TEXT, `comments` TEXT, `citeAs` TEXT, `timestamp` INTEGER, `readingTime` INTEGER, `subject` TEXT NOT NULL, `orderIndex` INTEGER NOT NULL, `userOpt_downCount` INTEGER, `userOpt_isDown` INTEGER, `userOpt_isFavorite` INTEGER, `userOpt_isRead` INTEGER, `userOpt_isUp` INTEGER, `userOpt_upCount` INTEGER, PRIMARY KEY(`id`))")
        // Same column layout and single-column key as papers_find. Only the table name differs, so
        // the two tables keep their rows apart.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `papers_hot` (`id` INTEGER NOT NULL, `title` TEXT, `znTitle` TEXT, `enSummary` TEXT, `zhSummary` TEXT, `detailLink` TEXT, `pdf` TEXT, `subjects` TEXT, `des` TEXT, `secondCat` TEXT, `comments` TEXT, `citeAs` TEXT, `timestamp` INTEGER, `readingTime` INTEGER, `subject` TEXT NOT NULL, `orderIndex` INTEGER NOT NULL, `userOpt_downCount` INTEGER, `userOpt_isDown` INTEGER, `userOpt_isFavorite` INTEGER, `userOpt_isRead` INTEGER, `userOpt_isUp` INTEGER, `userOpt_upCount` INTEGER, PRIMARY KEY(`id`))")
        // Has no subject column, unlike the list tables. Adds znDes and two JSON text columns. All
        // columns except id are nullable.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `paper_detail` (`id` INTEGER NOT NULL, `title` TEXT, `znTitle` TEXT, `enSummary` TEXT, `zhSummary` TEXT, `detailLink` TEXT, `pdf` TEXT, `subjects` TEXT, `des` TEXT, `znDes` TEXT, `secondCat` TEXT, `comments` TEXT, `citeAs` TEXT, `timestamp` INTEGER, `readingTime` INTEGER, `submissionHistoryJson` TEXT, `authorsJson` TEXT, `userOpt_downCount` INTEGER, `userOpt_isDown` INTEGER, `userOpt_isFavorite` INTEGER, `userOpt_isRead` INTEGER, `userOpt_isUp` INTEGER, `userOpt_upCount` INTEGER, PRIMARY KEY(`id`))")
        // Rows are keyed by the link text itself, so a second row with the same paperPDFLink
        // conflicts with the first. pdf and content may be null.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `paper_detail_pdf` (`paperPDFLink` TEXT NOT NULL, `pdf` TEXT, `content` TEXT, PRIMARY KEY(`paperPDFLink`))")
        // Adds nullable author_id and author_name. This table has no orderIndex column.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `papers_follow` (`id` INTEGER NOT NULL, `title` TEXT, `znTitle` TEXT, `enSummary` TEXT, `zhSummary` TEXT, `detailLink` TEXT, `pdf` TEXT, `subjects` TEXT, `des` TEXT, `secondCat` TEXT, `comments` TEXT, `citeAs` TEXT, `timestamp` INTEGER, `readingTime` INTEGER, `subject` TEXT NOT NULL, `author_id` INTEGER, `author_name` TEXT, `userOpt_downCount` INTEGER, `userOpt_isDown` INTEGER, `userOpt_isFavorite` INTEGER, `userOpt_isRead` INTEGER, `userOpt_isUp` INTEGER, `userOpt_upCount` INTEGER, PRIMARY KEY(`id`))")
        // Like papers_follow plus readAt, which is NOT NULL, so every row needs a value for it.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `papers_read` (`id` INTEGER NOT NULL, `title` TEXT, `znTitle` TEXT, `enSummary` TEXT, `zhSummary` TEXT, `detailLink` TEXT, `pdf` TEXT, `subjects` TEXT, `des` TEXT, `secondCat` TEXT, `comments` TEXT, `citeAs` TEXT, `timestamp` INTEGER, `readingTime` INTEGER, `subject` TEXT NOT NULL, `author_id` INTEGER, `author_name` TEXT, `readAt` INTEGER NOT NULL, `userOpt_downCount` INTEGER, `userOpt_isDown` INTEGER, `userOpt_isFavorite` INTEGER, `userOpt_isRead` INTEGER, `userOpt_isUp` INTEGER, `userOpt_upCount` INTEGER, PRIMARY KEY(`id`))")
        // The key combines three text columns, so one detailLink may hold one row per distinct
        // (type, theme) pair; for example, two themes for the same link and type give two rows.
        // imagePath is required but is not part of the key.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `math_image_cache` (`detailLink` TEXT NOT NULL, `type` TEXT NOT NULL, `theme` TEXT NOT NULL, `imagePath` TEXT NOT NULL, PRIMARY KEY(`detailLink`, `type`, `theme`))")
        // Combines the author columns of papers_follow with the orderIndex of papers_find. As in
        // those tables, the key is id alone.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `papers_favorite` (`id` INTEGER NOT NULL, `title` TEXT, `znTitle` TEXT, `enSummary` TEXT, `zhSummary` TEXT, `detailLink` TEXT, `pdf` TEXT, `subjects` TEXT, `des` TEXT, `secondCat` TEXT, `comments` TEXT, `citeAs` TEXT, `timestamp` INTEGER, `readingTime` INTEGER, `subject` TEXT NOT NULL, `author_id` INTEGER, `author_name` TEXT, `orderIndex` INTEGER NOT NULL, `userOpt_downCount` INTEGER, `userOpt_isDown` INTEGER, `userOpt_isFavorite` INTEGER, `userOpt_isRead` INTEGER, `userOpt_isUp` INTEGER, `userOpt_upCount` INTEGER, PRIMARY KEY(`id`))")
        // AUTOINCREMENT makes SQLite assign ids that never reuse an id from a deleted row.
        // pdf_link is not unique, so many messages can share one link. Every column is NOT NULL.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `paper_chat` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `pdf_link` TEXT NOT NULL, `role` TEXT NOT NULL, `content` TEXT NOT NULL, `timestamp` INTEGER NOT NULL)")
        // Room's own bookkeeping table. It is not one of the ten tables, so dropAllTables,
        // clearAllTables and the tracker leave it out.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE keeps a single row even when this runs again, overwriting the stored
        // hash instead of adding a second row.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '097467b5e134e7edfa1f893578d7c3fc')")
      }

      // Drops only the ten tables and leaves room_master_table in place. No foreign keys are
      // declared, so the order of the drops does not matter. IF EXISTS lets it run on a file that
      // lacks some tables.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `papers`")
        connection.execSQL("DROP TABLE IF EXISTS `papers_find`")
        connection.execSQL("DROP TABLE IF EXISTS `papers_hot`")
        connection.execSQL("DROP TABLE IF EXISTS `paper_detail`")
        connection.execSQL("DROP TABLE IF EXISTS `paper_detail_pdf`")
        connection.execSQL("DROP TABLE IF EXISTS `papers_follow`")
        connection.execSQL("DROP TABLE IF EXISTS `papers_read`")
        connection.execSQL("DROP TABLE IF EXISTS `math_image_cache`")
        connection.execSQL("DROP TABLE IF EXISTS `papers_favorite`")
        connection.execSQL("DROP TABLE IF EXISTS `paper_chat`")
      }

      // Starts the invalidation tracker on this connection. Without this step, queries that
      // observe a table would not hear about later writes to it.
      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      // Runs before any migration. It removes Room's full-text-search sync triggers, if any exist,
      // so they do not fire against tables a migration is changing. No FTS tables are declared in
      // this schema.
      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      // Nothing runs after a migration here. Validation still follows through onValidateSchema.
      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Checks the ten tables in the same order as createAllTables. For each table it builds the
      // expected TableInfo, reads the live one over the connection and compares them. It returns
      // at the first mismatch with a message naming the table, its entity class, and the expected
      // and found layouts, so later tables go unchecked. A result of false fails the open. Only
      // when all ten match does it report success.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        // Column arguments are: name, declared type, NOT NULL flag, position in the primary key,
        // default value and origin. Position 0 means the column is not in the key; positions 1 and
        // up give its order within the key.
        val _columnsPapers: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // id is the first key column, which matches PRIMARY KEY(`id`, `subject`) in
        // createAllTables.
        _columnsPapers.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapers.put("title", TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapers.put("znTitle", TableInfo.Column("znTitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapers.put("enSummary", TableInfo.Column("enSummary", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapers.put("zhSummary", TableInfo.Column("zhSummary", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapers.put("detailLink", TableInfo.Column("detailLink", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapers.put("pdf", TableInfo.Column("pdf", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapers.put("subjects", TableInfo.Column("subjects", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapers.put("des", TableInfo.Column("des", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapers.put("secondCat", TableInfo.Column("secondCat", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapers.put("comments", TableInfo.Column("comments", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapers.put("citeAs", TableInfo.Column("citeAs", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapers.put("timestamp", TableInfo.Column("timestamp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapers.put("readingTime", TableInfo.Column("readingTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // The NOT NULL flag and key position 2 make subject the second key column. This is the
        // only entry outside papers that carries a nonzero position in a paper table besides id.
        _columnsPapers.put("subject", TableInfo.Column("subject", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapers.put("userOpt_downCount", TableInfo.Column("userOpt_downCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapers.put("userOpt_isDown", TableInfo.Column("userOpt_isDown", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapers.put("userOpt_isFavorite", TableInfo.Column("userOpt_isFavorite", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapers.put("userOpt_isRead", TableInfo.Column("userOpt_isRead", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapers.put("userOpt_isUp", TableInfo.Column("userOpt_isUp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapers.put("userOpt_upCount", TableInfo.Column("userOpt_upCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // Empty sets mean the expected layout declares no foreign keys and no indices for this
        // table.
        val _foreignKeysPapers: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPapers: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoPapers: TableInfo = TableInfo("papers", _columnsPapers, _foreignKeysPapers, _indicesPapers)
        // read inspects the table as it actually exists in the file through this connection, so
        // the comparison reflects the live schema.
        val _existingPapers: TableInfo = read(connection, "papers")
        // A mismatch in any column's name, type, NOT NULL flag or key position ends validation
        // here with a failure.
        if (!_infoPapers.equals(_existingPapers)) {
          // The failure text puts the table name and entity class first, then the expected layout,
          // then the found layout, each on its own lines after trimMargin removes the leading
          // bars.
          return RoomOpenDelegate.ValidationResult(false, """
              |papers(com.peltatix.arxivchat.room.entity.LatestPaperEntity).
              | Expected:
              |""".trimMargin() + _infoPapers + """
              |
              | Found:
              |""".trimMargin() + _existingPapers)
        }
        // The expected layout for papers_find. The difference from papers matters: subject has key
        // position 0 here, so a live table keyed on (id, subject) would fail this check.
        val _columnsPapersFind: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsPapersFind.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersFind.put("title", TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersFind.put("znTitle", TableInfo.Column("znTitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersFind.put("enSummary", TableInfo.Column("enSummary", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersFind.put("zhSummary", TableInfo.Column("zhSummary", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersFind.put("detailLink", TableInfo.Column("detailLink", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersFind.put("pdf", TableInfo.Column("pdf", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersFind.put("subjects", TableInfo.Column("subjects", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersFind.put("des", TableInfo.Column("des", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersFind.put("secondCat", TableInfo.Column("secondCat", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersFind.put("comments", TableInfo.Column("comments", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersFind.put("citeAs", TableInfo.Column("citeAs", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersFind.put("timestamp", TableInfo.Column("timestamp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersFind.put("readingTime", TableInfo.Column("readingTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // Required but outside the key, matching PRIMARY KEY(`id`) for this table.
        _columnsPapersFind.put("subject", TableInfo.Column("subject", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // orderIndex is NOT NULL here, so a live table that allows nulls in it would fail
        // validation.
        _columnsPapersFind.put("orderIndex", TableInfo.Column("orderIndex", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersFind.put("userOpt_downCount", TableInfo.Column("userOpt_downCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersFind.put("userOpt_isDown", TableInfo.Column("userOpt_isDown", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersFind.put("userOpt_isFavorite", TableInfo.Column("userOpt_isFavorite", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersFind.put("userOpt_isRead", TableInfo.Column("userOpt_isRead", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersFind.put("userOpt_isUp", TableInfo.Column("userOpt_isUp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersFind.put("userOpt_upCount", TableInfo.Column("userOpt_upCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPapersFind: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPapersFind: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoPapersFind: TableInfo = TableInfo("papers_find", _columnsPapersFind, _foreignKeysPapersFind, _indicesPapersFind)
        val _existingPapersFind: TableInfo = read(connection, "papers_find")
        if (!_infoPapersFind.equals(_existingPapersFind)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |papers_find(com.peltatix.arxivchat.room.entity.FindPaperEntity).
              | Expected:
              |""".trimMargin() + _infoPapersFind + """
              |
              | Found:
              |""".trimMargin() + _existingPapersFind)
        }
        // Checked column for column like papers_find. A change made to one of the two tables does
        // not carry over to the other.
        val _columnsPapersHot: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsPapersHot.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersHot.put("title", TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersHot.put("znTitle", TableInfo.Column("znTitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersHot.put("enSummary", TableInfo.Column("enSummary", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersHot.put("zhSummary", TableInfo.Column("zhSummary", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersHot.put("detailLink", TableInfo.Column("detailLink", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersHot.put("pdf", TableInfo.Column("pdf", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersHot.put("subjects", TableInfo.Column("subjects", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersHot.put("des", TableInfo.Column("des", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersHot.put("secondCat", TableInfo.Column("secondCat", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersHot.put("comments", TableInfo.Column("comments", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersHot.put("citeAs", TableInfo.Column("citeAs", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersHot.put("timestamp", TableInfo.Column("timestamp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersHot.put("readingTime", TableInfo.Column("readingTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersHot.put("subject", TableInfo.Column("subject", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersHot.put("orderIndex", TableInfo.Column("orderIndex", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersHot.put("userOpt_downCount", TableInfo.Column("userOpt_downCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersHot.put("userOpt_isDown", TableInfo.Column("userOpt_isDown", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersHot.put("userOpt_isFavorite", TableInfo.Column("userOpt_isFavorite", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersHot.put("userOpt_isRead", TableInfo.Column("userOpt_isRead", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersHot.put("userOpt_isUp", TableInfo.Column("userOpt_isUp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersHot.put("userOpt_upCount", TableInfo.Column("userOpt_upCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPapersHot: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPapersHot: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoPapersHot: TableInfo = TableInfo("papers_hot", _columnsPapersHot, _foreignKeysPapersHot, _indicesPapersHot)
        val _existingPapersHot: TableInfo = read(connection, "papers_hot")
        if (!_infoPapersHot.equals(_existingPapersHot)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |papers_hot(com.peltatix.arxivchat.room.entity.HotPaperEntity).
              | Expected:
              |""".trimMargin() + _infoPapersHot + """
              |
              | Found:
              |""".trimMargin() + _existingPapersHot)
        }
        // paper_detail expects 23 columns and no subject. A subject column in the live table would
        // produce a mismatch.
        val _columnsPaperDetail: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsPaperDetail.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPaperDetail.put("title", TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPaperDetail.put("znTitle", TableInfo.Column("znTitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPaperDetail.put("enSummary", TableInfo.Column("enSummary", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPaperDetail.put("zhSummary", TableInfo.Column("zhSummary", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPaperDetail.put("detailLink", TableInfo.Column("detailLink", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPaperDetail.put("pdf", TableInfo.Column("pdf", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPaperDetail.put("subjects", TableInfo.Column("subjects", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPaperDetail.put("des", TableInfo.Column("des", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPaperDetail.put("znDes", TableInfo.Column("znDes", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPaperDetail.put("secondCat", TableInfo.Column("secondCat", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPaperDetail.put("comments", TableInfo.Column("comments", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPaperDetail.put("citeAs", TableInfo.Column("citeAs", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPaperDetail.put("timestamp", TableInfo.Column("timestamp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPaperDetail.put("readingTime", TableInfo.Column("readingTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // Only the declared type TEXT is checked. Validation does not look at whether the stored
        // strings are well-formed JSON.
        _columnsPaperDetail.put("submissionHistoryJson", TableInfo.Column("submissionHistoryJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPaperDetail.put("authorsJson", TableInfo.Column("authorsJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPaperDetail.put("userOpt_downCount", TableInfo.Column("userOpt_downCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPaperDetail.put("userOpt_isDown", TableInfo.Column("userOpt_isDown", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPaperDetail.put("userOpt_isFavorite", TableInfo.Column("userOpt_isFavorite", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPaperDetail.put("userOpt_isRead", TableInfo.Column("userOpt_isRead", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPaperDetail.put("userOpt_isUp", TableInfo.Column("userOpt_isUp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPaperDetail.put("userOpt_upCount", TableInfo.Column("userOpt_upCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPaperDetail: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPaperDetail: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoPaperDetail: TableInfo = TableInfo("paper_detail", _columnsPaperDetail, _foreignKeysPaperDetail, _indicesPaperDetail)
        val _existingPaperDetail: TableInfo = read(connection, "paper_detail")
        if (!_infoPaperDetail.equals(_existingPaperDetail)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |paper_detail(com.peltatix.arxivchat.room.entity.PaperDetailEntity).
              | Expected:
              |""".trimMargin() + _infoPaperDetail + """
              |
              | Found:
              |""".trimMargin() + _existingPaperDetail)
        }
        // A three-column layout keyed on paperPDFLink alone.
        val _columnsPaperDetailPdf: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Key position 1 and NOT NULL, matching PRIMARY KEY(`paperPDFLink`).
        _columnsPaperDetailPdf.put("paperPDFLink", TableInfo.Column("paperPDFLink", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPaperDetailPdf.put("pdf", TableInfo.Column("pdf", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPaperDetailPdf.put("content", TableInfo.Column("content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPaperDetailPdf: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPaperDetailPdf: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoPaperDetailPdf: TableInfo = TableInfo("paper_detail_pdf", _columnsPaperDetailPdf, _foreignKeysPaperDetailPdf, _indicesPaperDetailPdf)
        val _existingPaperDetailPdf: TableInfo = read(connection, "paper_detail_pdf")
        if (!_infoPaperDetailPdf.equals(_existingPaperDetailPdf)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |paper_detail_pdf(com.peltatix.arxivchat.room.entity.PaperDetailPDFInfoEntity).
              | Expected:
              |""".trimMargin() + _infoPaperDetailPdf + """
              |
              | Found:
              |""".trimMargin() + _existingPaperDetailPdf)
        }
        // Checks the follow table with its two author columns. Like papers_find, subject is
        // required but not a key column.
        val _columnsPapersFollow: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsPapersFollow.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersFollow.put("title", TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersFollow.put("znTitle", TableInfo.Column("znTitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersFollow.put("enSummary", TableInfo.Column("enSummary", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersFollow.put("zhSummary", TableInfo.Column("zhSummary", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersFollow.put("detailLink", TableInfo.Column("detailLink", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersFollow.put("pdf", TableInfo.Column("pdf", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersFollow.put("subjects", TableInfo.Column("subjects", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersFollow.put("des", TableInfo.Column("des", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersFollow.put("secondCat", TableInfo.Column("secondCat", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersFollow.put("comments", TableInfo.Column("comments", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersFollow.put("citeAs", TableInfo.Column("citeAs", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersFollow.put("timestamp", TableInfo.Column("timestamp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersFollow.put("readingTime", TableInfo.Column("readingTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersFollow.put("subject", TableInfo.Column("subject", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // author_id and author_name are nullable, so rows without an author are valid.
        _columnsPapersFollow.put("author_id", TableInfo.Column("author_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersFollow.put("author_name", TableInfo.Column("author_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersFollow.put("userOpt_downCount", TableInfo.Column("userOpt_downCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersFollow.put("userOpt_isDown", TableInfo.Column("userOpt_isDown", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersFollow.put("userOpt_isFavorite", TableInfo.Column("userOpt_isFavorite", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersFollow.put("userOpt_isRead", TableInfo.Column("userOpt_isRead", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersFollow.put("userOpt_isUp", TableInfo.Column("userOpt_isUp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersFollow.put("userOpt_upCount", TableInfo.Column("userOpt_upCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPapersFollow: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPapersFollow: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoPapersFollow: TableInfo = TableInfo("papers_follow", _columnsPapersFollow, _foreignKeysPapersFollow, _indicesPapersFollow)
        val _existingPapersFollow: TableInfo = read(connection, "papers_follow")
        if (!_infoPapersFollow.equals(_existingPapersFollow)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |papers_follow(com.peltatix.arxivchat.room.entity.FollowPaperEntity).
              | Expected:
              |""".trimMargin() + _infoPapersFollow + """
              |
              | Found:
              |""".trimMargin() + _existingPapersFollow)
        }
        // The expected layout for papers_read: the papers_follow columns plus readAt.
        val _columnsPapersRead: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsPapersRead.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersRead.put("title", TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersRead.put("znTitle", TableInfo.Column("znTitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersRead.put("enSummary", TableInfo.Column("enSummary", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersRead.put("zhSummary", TableInfo.Column("zhSummary", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersRead.put("detailLink", TableInfo.Column("detailLink", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersRead.put("pdf", TableInfo.Column("pdf", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersRead.put("subjects", TableInfo.Column("subjects", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersRead.put("des", TableInfo.Column("des", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersRead.put("secondCat", TableInfo.Column("secondCat", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersRead.put("comments", TableInfo.Column("comments", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersRead.put("citeAs", TableInfo.Column("citeAs", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersRead.put("timestamp", TableInfo.Column("timestamp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersRead.put("readingTime", TableInfo.Column("readingTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersRead.put("subject", TableInfo.Column("subject", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersRead.put("author_id", TableInfo.Column("author_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersRead.put("author_name", TableInfo.Column("author_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // readAt must be NOT NULL in the live table for validation to pass.
        _columnsPapersRead.put("readAt", TableInfo.Column("readAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersRead.put("userOpt_downCount", TableInfo.Column("userOpt_downCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersRead.put("userOpt_isDown", TableInfo.Column("userOpt_isDown", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersRead.put("userOpt_isFavorite", TableInfo.Column("userOpt_isFavorite", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersRead.put("userOpt_isRead", TableInfo.Column("userOpt_isRead", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersRead.put("userOpt_isUp", TableInfo.Column("userOpt_isUp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersRead.put("userOpt_upCount", TableInfo.Column("userOpt_upCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPapersRead: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPapersRead: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoPapersRead: TableInfo = TableInfo("papers_read", _columnsPapersRead, _foreignKeysPapersRead, _indicesPapersRead)
        val _existingPapersRead: TableInfo = read(connection, "papers_read")
        if (!_infoPapersRead.equals(_existingPapersRead)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |papers_read(com.peltatix.arxivchat.room.entity.ReadPaperEntity).
              | Expected:
              |""".trimMargin() + _infoPapersRead + """
              |
              | Found:
              |""".trimMargin() + _existingPapersRead)
        }
        // Key positions 1, 2 and 3 follow the order detailLink, type, theme in PRIMARY KEY(...).
        // Declaring the key in another order would change the positions and fail this check.
        val _columnsMathImageCache: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsMathImageCache.put("detailLink", TableInfo.Column("detailLink", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMathImageCache.put("type", TableInfo.Column("type", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMathImageCache.put("theme", TableInfo.Column("theme", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY))
        // imagePath is required, with position 0, so it is a value column and not part of the key.
        _columnsMathImageCache.put("imagePath", TableInfo.Column("imagePath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysMathImageCache: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesMathImageCache: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoMathImageCache: TableInfo = TableInfo("math_image_cache", _columnsMathImageCache, _foreignKeysMathImageCache, _indicesMathImageCache)
        val _existingMathImageCache: TableInfo = read(connection, "math_image_cache")
        if (!_infoMathImageCache.equals(_existingMathImageCache)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |math_image_cache(com.peltatix.arxivchat.room.entity.MathImageCacheEntity).
              | Expected:
              |""".trimMargin() + _infoMathImageCache + """
              |
              | Found:
              |""".trimMargin() + _existingMathImageCache)
        }
        // The favorite table is checked with both author columns and orderIndex.
        val _columnsPapersFavorite: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsPapersFavorite.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersFavorite.put("title", TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersFavorite.put("znTitle", TableInfo.Column("znTitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersFavorite.put("enSummary", TableInfo.Column("enSummary", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersFavorite.put("zhSummary", TableInfo.Column("zhSummary", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersFavorite.put("detailLink", TableInfo.Column("detailLink", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersFavorite.put("pdf", TableInfo.Column("pdf", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersFavorite.put("subjects", TableInfo.Column("subjects", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersFavorite.put("des", TableInfo.Column("des", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersFavorite.put("secondCat", TableInfo.Column("secondCat", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersFavorite.put("comments", TableInfo.Column("comments", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersFavorite.put("citeAs", TableInfo.Column("citeAs", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersFavorite.put("timestamp", TableInfo.Column("timestamp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersFavorite.put("readingTime", TableInfo.Column("readingTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersFavorite.put("subject", TableInfo.Column("subject", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersFavorite.put("author_id", TableInfo.Column("author_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersFavorite.put("author_name", TableInfo.Column("author_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // orderIndex is NOT NULL and not in the key, the same as in papers_find and papers_hot.
        _columnsPapersFavorite.put("orderIndex", TableInfo.Column("orderIndex", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersFavorite.put("userOpt_downCount", TableInfo.Column("userOpt_downCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersFavorite.put("userOpt_isDown", TableInfo.Column("userOpt_isDown", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersFavorite.put("userOpt_isFavorite", TableInfo.Column("userOpt_isFavorite", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersFavorite.put("userOpt_isRead", TableInfo.Column("userOpt_isRead", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersFavorite.put("userOpt_isUp", TableInfo.Column("userOpt_isUp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPapersFavorite.put("userOpt_upCount", TableInfo.Column("userOpt_upCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPapersFavorite: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPapersFavorite: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoPapersFavorite: TableInfo = TableInfo("papers_favorite", _columnsPapersFavorite, _foreignKeysPapersFavorite, _indicesPapersFavorite)
        val _existingPapersFavorite: TableInfo = read(connection, "papers_favorite")
        if (!_infoPapersFavorite.equals(_existingPapersFavorite)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |papers_favorite(com.peltatix.arxivchat.room.entity.FavoritePaperEntity).
              | Expected:
              |""".trimMargin() + _infoPapersFavorite + """
              |
              | Found:
              |""".trimMargin() + _existingPapersFavorite)
        }
        // The chat table is last in the checking order, so it is checked only if all nine tables
        // before it matched.
        val _columnsPaperChat: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // The id key is checked like the other keys. AUTOINCREMENT is not one of the Column
        // fields, so this check does not compare it.
        _columnsPaperChat.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        // pdf_link is required but has no index or unique rule in the expected layout.
        _columnsPaperChat.put("pdf_link", TableInfo.Column("pdf_link", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPaperChat.put("role", TableInfo.Column("role", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPaperChat.put("content", TableInfo.Column("content", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPaperChat.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPaperChat: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPaperChat: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoPaperChat: TableInfo = TableInfo("paper_chat", _columnsPaperChat, _foreignKeysPaperChat, _indicesPaperChat)
        val _existingPaperChat: TableInfo = read(connection, "paper_chat")
        if (!_infoPaperChat.equals(_existingPaperChat)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |paper_chat(com.peltatix.arxivchat.room.entity.PaperChatEntity).
              | Expected:
              |""".trimMargin() + _infoPaperChat + """
              |
              | Found:
              |""".trimMargin() + _existingPaperChat)
        }
        // Reached only when all ten tables matched. A null message comes with success.
        return RoomOpenDelegate.ValidationResult(true, null)
      }

      // Nothing extra runs after the tables are first created.
      public override fun onCreate(connection: SQLiteConnection) {
      }
    }
    // Room keeps this delegate and calls its hooks while opening the file.
    return _openDelegate
  }

  /**
   * Both maps are empty: there are no FTS shadow tables and no views, so only the ten named tables
   * are watched. A write to any of them notifies observers of that table.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // This list must name the same tables as createAllTables. A table left out would never signal
    // changes to observers.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "papers", "papers_find", "papers_hot", "paper_detail", "paper_detail_pdf", "papers_follow", "papers_read", "math_image_cache", "papers_favorite", "paper_chat")
  }

  /**
   * Deletes the rows of the ten tables and keeps the tables themselves. Passing false tells
   * performClear that no foreign keys need handling, which matches the empty foreign-key sets used
   * in validation. room_master_table is not cleared.
   */
  public override fun clearAllTables() {
    super.performClear(false, "papers", "papers_find", "papers_hot", "paper_detail", "paper_detail_pdf", "papers_follow", "papers_read", "math_image_cache", "papers_favorite", "paper_chat")
  }

  /**
   * Maps each DAO interface to the converter classes its implementation reports as required. Room
   * uses this map to check that every listed converter is available to the database.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(LatestPaperDAO::class, LatestPaperDAO_Impl.getRequiredConverters())
    _typeConvertersMap.put(HotPaperDAO::class, HotPaperDAO_Impl.getRequiredConverters())
    _typeConvertersMap.put(FindPaperDAO::class, FindPaperDAO_Impl.getRequiredConverters())
    _typeConvertersMap.put(PaperDetailDAO::class, PaperDetailDAO_Impl.getRequiredConverters())
    _typeConvertersMap.put(FollowPaperDAO::class, FollowPaperDAO_Impl.getRequiredConverters())
    _typeConvertersMap.put(ReadPaperDao::class, ReadPaperDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(FavoritePaperDAO::class, FavoritePaperDAO_Impl.getRequiredConverters())
    _typeConvertersMap.put(MathImageCacheDao::class, MathImageCacheDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(PaperChatDao::class, PaperChatDao_Impl.getRequiredConverters())
    // There is one entry per DAO, nine in total, in the same order as the lazy fields.
    return _typeConvertersMap
  }

  /**
   * An empty set: no auto-migration spec classes are required.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * Returns an empty list, so Room gets no automatic migrations from here. Any move past version 1
   * relies on migrations set up elsewhere.
   */
  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Reading .value creates the DAO on the first call and returns that same object on every later
   * call.
   */
  public override fun latestPaperDao(): LatestPaperDAO = _latestPaperDAO.value

  public override fun hotPaperDao(): HotPaperDAO = _hotPaperDAO.value

  public override fun findPaperDao(): FindPaperDAO = _findPaperDAO.value

  /**
   * The detail DAO is shared the same way as the other DAOs: one instance per database object.
   */
  public override fun paperDetailDao(): PaperDetailDAO = _paperDetailDAO.value

  public override fun followPaperDao(): FollowPaperDAO = _followPaperDAO.value

  public override fun readPaperDao(): ReadPaperDao = _readPaperDao.value

  public override fun favoritePaperDao(): FavoritePaperDAO = _favoritePaperDAO.value

  public override fun mathImageCacheDao(): MathImageCacheDao = _mathImageCacheDao.value

  /**
   * The chat DAO accessor is the last of nine accessors, each backed by its own lazy field.
   */
  public override fun paperChatDao(): PaperChatDao = _paperChatDao.value
}
