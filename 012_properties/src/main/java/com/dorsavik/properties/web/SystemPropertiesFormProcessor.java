/*
 * Drives the system properties page. populateFromModel lists every property file known to the
 * factory as a module, selects a default, and builds one PropertyForm row for each user-viewable
 * property of the selected file, locking the value when the property or file cannot be changed. On
 * save, process reloads the selected file with Commons Configuration and writes back each row
 * whose file is changeable and whose metadata marks it viewable and editable. The masking property
 * gets extra handling and can clear the dimension view cache through the listener registry.
 * process works on the rows that populateFromModel built for the same selected module.
 */
package com.dorsavik.properties.web;

import com.dorsavik.expensemap.framework.listener.EmObservable;
import com.dorsavik.expensemap.framework.listener.EmObserver;
import com.dorsavik.expensemap.framework.listener.ListenerRegistry;
import com.dorsavik.expensemap.il8n.EmLocalizationManager;
import com.dorsavik.expensemap.il8n.EmResourceBundle;
import com.dorsavik.properties.DefaultPropertyFactory;
import com.dorsavik.properties.PropertyFactory;
import com.dorsavik.properties.PropertyFile;
import com.dorsavik.properties.PropertyFileMeta;
import com.dorsavik.properties.PropertyMeta;
import com.dorsavik.web.Action;
import com.dorsavik.web.ActionResult;
import com.dorsavik.web.CollectionPropertyValue;
import com.dorsavik.web.DefaultListItem;
import com.dorsavik.web.FormContext;
import com.dorsavik.web.FormProcessor;
import com.dorsavik.web.FormUtil;
import com.dorsavik.web.ListItem;

import java.util.HashMap;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.lang.StringUtils;

public class SystemPropertiesFormProcessor implements FormProcessor {

    public ActionResult process(FormContext context) throws Exception {

        SystemPropertiesForm f = (SystemPropertiesForm) context.getForm();

        Action theAction = f.getTriggeredAction();
        // The selected module's name is both the configuration file that is written and the key
        // for looking up its metadata.
        ListItem selModItem = (ListItem) f.getModuleList().findFirstSelected();

        if (f.getSaveAction().equals(theAction)) {

            String propFileName = selModItem.getName();

            // Loaded afresh on each save, so stored values are available both for comparison and
            // for refilling a blank masking value.
            PropertiesConfiguration config = new PropertiesConfiguration(propFileName);
            PropertyForm propForm;

            PropertyFileMeta propFileMeta = DefaultPropertyFactory.getFactory().get(propFileName);
            PropertyFile propFile = DefaultPropertyFactory.getFactory().getPropertyFile(propFileMeta);

            for (int i = 0; i < f.getProperties().size(); i++) {
                propForm = (PropertyForm) f.getProperties().getAt(i);

                // Applies the same test that populateFromModel uses to lock a row, so rows shown
                // as read-only are never written, whatever value they carry.
                if (!propFile.getIsChangeable() || !isUserEditable(propFileMeta, propForm.getName())) {
                    continue;
                }

                // A blank value restores the stored one. A value longer than 5 characters is cut
                // to 5 ("ABCDEFG" becomes "ABCDE") and always clears the cache. Any other value
                // clears the cache only when it differs from the stored one.
                if (propForm.getName().equalsIgnoreCase("mask.multiple.uom.value")) {

                    // isBlank covers null, empty and whitespace-only input. If the key is not
                    // stored either, the value becomes null and the branch below writes "".
                    if (StringUtils.isBlank(propForm.getValue())) {
                        propForm.setValue((String) config.getProperty(propForm.getName()));
                    }
                    else if (propForm.getValue().length() > 5) {
                        // keep only the first 5 characters
                        propForm.setValue(propForm.getValue().substring(0, 5));
                        deleteDefaultDimesnionViewCache();

                    }
                    else if (propForm.getValue() != null
                            && !propForm.getValue().equals(config.getProperty(propForm.getName()))) {
                        // value has changed invalidate cache
                        System.out.println("Invalidate dimensional view cache as masking character has been changed.");
                        deleteDefaultDimesnionViewCache();
                    }

                }

                // A null value clears the key to "", except for the two password keys, which keep
                // their stored value. Each write saves the whole file at once, so if a later save
                // fails, the earlier rows are already on disk.
                if (propForm.getValue() == null) {

                    if (propForm.getName().equalsIgnoreCase("emsp.integration.vendor.password")
                            || propForm.getName().equalsIgnoreCase("usage.sausage.db.user.password"))
                    {
                        // an empty password field leaves the stored password unchanged
                    }
                    else {
                        config.setProperty(propForm.getName(), "");
                        config.save();
                    }

                }
                else {
                    config.setProperty(propForm.getName(), propForm.getValue());
                    config.save();
                }
            }
        }

        return null;
    }

    /**
     * Matches the key exactly, with case counting, and uses the first matching entry. A key with
     * no metadata entry counts as not editable, so it is never saved.
     */
    private static boolean isUserEditable(PropertyFileMeta propFileMeta, String name) {
        for (int j = 0; j < propFileMeta.size(); j++) {
            PropertyMeta propMeta = propFileMeta.get(j);
            if (propMeta.getName() != null && propMeta.getName().equals(name)) {
                return propMeta.getUserViewable() && propMeta.getUserEditable();
            }
        }
        return false;
    }

    /**
     * Registers the dimension view observer on the "delete.all.view" observable and then notifies
     * it with an empty map.
     */
    private void deleteDefaultDimesnionViewCache() {
        EmObservable obsrvb = ListenerRegistry.getInstance().getObservable("delete.all.view", true);
        EmObserver dimensionViewObserver = ListenerRegistry.getInstance().getObserver("dimensionView");

        obsrvb.addObserver(dimensionViewObserver);

        obsrvb.notify(new HashMap());
    }

    public void populateFromModel(FormContext context) throws Exception {

        SystemPropertiesForm f = (SystemPropertiesForm) context.getForm();

        EmResourceBundle bundle = null;

        // Display names and docs from metadata are used as keys into this bundle rather than shown
        // directly.
        bundle = EmLocalizationManager.getBundle("ExpensemapMessagesBundle", context.getLocale());

        PropertyFactory propFact = DefaultPropertyFactory.getFactory();

        CollectionPropertyValue moduleList = f.getModuleList();

        // One list item per property file, with the file name used as both key and label.
        for (int i = 0; i < propFact.getPropertyFileCount(); i++) {
            PropertyFileMeta propFileMeta = propFact.get(i);
            ListItem modItem = new DefaultListItem(propFileMeta.getFileName(), propFileMeta.getFileName());
            moduleList.add(modItem);
        }

        // Default selection of the first item in list.
        FormUtil.defaultSelect(moduleList);
        // This is null only when no item is selected after the default selection, for example when
        // the factory has no files. In that case no rows are built and no file location is set.
        ListItem selModItem = (ListItem) moduleList.findFirstSelected();

        // Clear existing properties.
        f.getProperties().clear();
        // Calling PropertiesFormUtil first runs its static block, which registers the form
        // definitions before getForm looks up the template. Each row is a duplicate of this one
        // template.
        PropertyForm template = (PropertyForm) PropertiesFormUtil.getUtil().getFormFactory().getForm(
                PropertyForm.FORM_NAME);

        if (selModItem != null) {
            String selectedPropFile = selModItem.getName();

            PropertyFileMeta propFileMeta = DefaultPropertyFactory.getFactory().get(selectedPropFile);
            PropertyFile propFile = DefaultPropertyFactory.getFactory().getPropertyFile(propFileMeta);

            f.setFileLocation(propFile.getURL().toString());

            // If property file is read only the save and refresh actions are hidden.
            if (!propFile.getIsChangeable()) {
                // Hiding these actions is only a display matter. process still checks
                // getIsChangeable before it writes anything.
                f.getSaveAction().setRender("HIDDEN");
                f.getRefreshAction().setRender("HIDDEN");
            }
            for (int j = 0; j < propFileMeta.size(); j++) {
                PropertyMeta propMeta = propFileMeta.get(j);
                if (propMeta.getUserViewable()) {
                    PropertyForm it = (PropertyForm) template.duplicate();
                    it.setName(propMeta.getName());
                    it.setDisplayname(bundle.getValue(propMeta.getDisplayName()));
                    if (!propMeta.getUserEditable() || !propFile.getIsChangeable()) {
                        it.getValueMeta().setEditable(false);
                    }

                    it.setValue(propFile.getStringValue(propMeta.getName()));
                    it.setDescription(bundle.getValue(propMeta.getDoc()));
                    // The flag is stored on the form as the string "true" or "false".
                    it.setEncrypted("" + propMeta.getEncrypted());

                    // The value's render setting is replaced only when the metadata gives one,
                    // otherwise the template's setting stays.
                    if (propMeta.getRender() != null) {
                        it.getValueMeta().setRender(propMeta.getRender());
                    }
                    f.getProperties().add(it);
                }

            }

        }

    }

}
