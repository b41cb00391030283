package com.cynovia.sitibv.dpp.russianews.operation.purge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.SharedPreferences;

import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.configuration.SettingsService;
import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.model.factory.EntityFactory;
import com.cynovia.sitibv.dpp.russianews.model.vo.ArticleDescriptor;
import com.cynovia.sitibv.dpp.russianews.operation.OperationFactory;
import com.cynovia.sitibv.dpp.russianews.utils.DatabaseUtils;
import com.cynovia.sitibv.dpp.russianews.utils.FileUtils;
import com.cynovia.sitibv.dpp.russianews.operation.CountingExecutor;
import com.j256.ormlite.stmt.UpdateBuilder;

import dagger.ObjectGraph;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

/**
 * The purge rules with small data, through the app's own classes: a PurgeManager whose settings
 * give CachePurgeThreshold 10000 and CachePurgeAmount 3000 bytes purges only above 10000, least
 * recently used first, down to 7000; pinned content neither counts nor goes; a blocked article
 * counts but stays, and is most recently used once released; no purge runs while a purge-operation
 * blocker is held; a disk-full failure empties the queue; a purge left in progress is finished when
 * the manager starts; an amount above the threshold is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class PurgeRulesTest {

    private ObjectGraph _graph;
    /** The app's singletons, as the graph hands them to its own classes (the graph gives out only those it injects). */
    private OperationFactory _operations;
    private DatabaseUtils _database;
    private final CountingExecutor _executor = new CountingExecutor();

    @Test
    public void purgeKeepsUseBetweenThresholdAndAmountLeastRecentlyUsedFirst() throws Exception {
        _graph = ((MainApplication) RuntimeEnvironment.getApplication()).getApplicationGraph();
        awaitUpgradeCleanUps();
        _operations = ReflectionHelpers.getField(article("first"), "_operationFactory");
        _database = ReflectionHelpers.getField(_operations, "_databaseUtils");
        try {
            manager("100", "101");
            fail("an amount above the threshold is refused");
        } catch (IllegalStateException expected) {
        }

        Article left = article("left", 500, 500);
        assertTrue(left.getTempRoot().mkdirs());
        left.persist();
        UpdateBuilder<Article, String> update = Article.getDao().updateBuilder();
        update.updateColumnValue("downloadFlags", Article.DownloadPart.PURGE_IN_PROGRESS.mask).where().idEq(left.getId());
        update.update();  // as a process stopped in the middle of the purge leaves it
        PurgeManager purge = manager("10000", "3000");
        _executor.awaitIdle();
        assertStored(false, left);
        assertTrue(!left.getTempRoot().exists() && _database.getPurgeInProgressArticles("id", true).isEmpty());

        Article pinned = article("pinned", 6000, 1000);
        purge.registerPurgeBlocker(pinned, this, true);
        Article a = article("a", 3000, 3000);
        Article b = article("b", 4000, 2000);
        Article c = article("c", 3000, 4000);
        for (Article article : new Article[] { a, b, c }) {
            purge.updatePurgeableSize(article);
        }
        _executor.awaitIdle();
        assertStored(true, pinned, a, b, c);  // 10000 counted: not above the threshold

        Article d = article("d", 1000, 5000);
        purge.updatePurgeableSize(d);
        _executor.awaitIdle();
        assertStored(false, b);  // 11000: the least recently used unpinned one goes, down to 7000
        assertStored(true, pinned, a, c, d);

        purge.addPurgeOperationBlocker(this);
        purge.unregisterPurgeBlocker(pinned, this, true, false);  // 13000 counted
        purge.registerPurgeBlocker(pinned, "reader", false);
        _executor.awaitIdle();
        assertStored(true, pinned, a, c, d);
        purge.removePurgeOperationBlocker(this);
        _executor.awaitIdle();
        assertStored(false, a, c);  // the blocked, oldest article counts but stays
        assertStored(true, pinned, d);

        purge.unregisterPurgeBlocker(pinned, "reader", false, true);  // now the most recently used
        Article e = article("e", 4000, 6000);
        purge.updatePurgeableSize(e);
        _executor.awaitIdle();
        assertStored(false, d, e);
        assertStored(true, pinned);

        purge.onDiskFullFailure();
        _executor.awaitIdle();
        assertStored(false, pinned);
    }

    /** A PurgeManager built by the app's own classes, its settings giving this threshold and amount. */
    private PurgeManager manager(String threshold, String amount) {
        SettingsService settings = _graph.get(SettingsService.class);
        Map<String, Object> values = ReflectionHelpers.getField(settings, "_settings");
        values.put("CachePurgeThreshold", threshold);
        values.put("CachePurgeAmount", amount);
        try {
            return new PurgeManager(settings, _executor, _operations, ReflectionHelpers.<FileUtils>getField(_operations, "_fileUtils"),
                    _database);
        } finally {
            values.remove("CachePurgeThreshold");
            values.remove("CachePurgeAmount");
        }
    }

    /** A shell article, as the delivery parser describes one. */
    private Article article(String name) {
        ArticleDescriptor descriptor = new ArticleDescriptor();
        descriptor.isShell = true;
        descriptor.name = name;
        descriptor.entityId = "urn:russianews:article:" + name;
        descriptor.selfHref = "/publication/russianews/article/" + name;
        return _graph.get(EntityFactory.class).getOrCreateArticle(descriptor);
    }

    /** An article with this many bytes in its folder, last accessed at this time (set as the app sets it). */
    private Article article(String name, int size, long accessed) throws Exception {
        Article article = article(name);
        File root = article.getRoot();
        assertTrue(root.mkdirs());
        try (FileOutputStream out = new FileOutputStream(new File(root, "content.bin"))) {
            out.write(new byte[size]);
        }
        _executor.execute(() -> _operations.createUpdateAccessedTimeOperation(article, accessed).run());
        _executor.awaitIdle();
        return article;
    }

    private static void assertStored(boolean stored, Article... articles) {
        for (Article article : articles) {
            assertEquals(article.getName(), stored, article.getRoot().exists());
        }
    }

    /** Waits until the app's first-start clean-ups (which empty its files folder) are done. */
    private static void awaitUpgradeCleanUps() throws InterruptedException {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("UpgradePrefs", Context.MODE_PRIVATE);
        for (int i = 0; i < 1000; i++) {
            if (prefs.getBoolean("cleanUpForImageDownsamplingDone", false) && prefs.getBoolean("cleanUpLegacyFoliosDone", false)
                    && prefs.getBoolean("cleanUpClassicFoliosDone", false)) {
                return;
            }
            Thread.sleep(10);
        }
        fail("the first-start clean-ups did not finish");
    }
}
