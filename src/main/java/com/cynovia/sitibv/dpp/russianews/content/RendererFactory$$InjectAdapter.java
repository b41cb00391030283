/*
 * Dagger binding that both constructs RendererFactory and injects its fields. attach resolves the
 * constructor's BackgroundExecutor binding plus four field bindings; getDependencies lists the
 * executor under getBindings because the constructor needs it, and the four fields under
 * injectMembersBindings. get builds the instance with the executor and then injects the fields;
 * injectMembers can also be run alone on an existing instance. attach must be called before get or
 * injectMembers, or every binding is still null.
 */
package com.cynovia.sitibv.dpp.russianews.content;

import com.cynovia.sitibv.dpp.russianews.image.BitmapFactory;
import com.cynovia.sitibv.dpp.russianews.pdf.PdfManager;
import com.cynovia.sitibv.dpp.russianews.utils.FileUtils;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * {@code javax.inject.Inject}-annotated constructor for {@link RendererFactory}.
 */
public final class RendererFactory$$InjectAdapter
        extends Binding<RendererFactory>
        implements Provider<RendererFactory>, MembersInjector<RendererFactory> {
    private Binding<BackgroundExecutor> parameter_executor;
    private Binding<PdfManager> field__pdfManager;
    private Binding<BitmapFactory> field__bitmapFactory;
    private Binding<ThreadUtils> field__threadUtils;
    private Binding<FileUtils> field__fileUtils;

    public RendererFactory$$InjectAdapter() {
        // The true flag matches the @Singleton annotation on RendererFactory, marking this binding
        // as a singleton.
        super("com.cynovia.sitibv.dpp.russianews.content.RendererFactory", "members/com.cynovia.sitibv.dpp.russianews.content.RendererFactory", true, RendererFactory.class);
    }

    @Override
    public void attach(Linker linker) {
        parameter_executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor", RendererFactory.class, getClass().getClassLoader());
        field__pdfManager = (Binding<PdfManager>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.pdf.PdfManager", RendererFactory.class, getClass().getClassLoader());
        field__bitmapFactory = (Binding<BitmapFactory>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.image.BitmapFactory", RendererFactory.class, getClass().getClassLoader());
        field__threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils", RendererFactory.class, getClass().getClassLoader());
        field__fileUtils = (Binding<FileUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.FileUtils", RendererFactory.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Constructor dependency, kept apart from the four field dependencies below.
        getBindings.add(parameter_executor);
        injectMembersBindings.add(field__pdfManager);
        injectMembersBindings.add(field__bitmapFactory);
        injectMembersBindings.add(field__threadUtils);
        injectMembersBindings.add(field__fileUtils);
    }

    @Override
    public RendererFactory get() {
        // The constructor runs before the fields are injected, so RendererFactory's constructor
        // can use only its executor argument.
        RendererFactory result = new RendererFactory(parameter_executor.get());
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(RendererFactory object) {
        // Fields are package-private and assigned directly, which works because this adapter is in
        // the same package.
        object._pdfManager = field__pdfManager.get();
        object._bitmapFactory = field__bitmapFactory.get();
        object._threadUtils = field__threadUtils.get();
        object._fileUtils = field__fileUtils.get();
    }

}
