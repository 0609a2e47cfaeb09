/*
 * Serves the system properties screen in two steps. populateFromModel lists the non-hidden
 * property files as modules, takes the selected one, and builds one PropertyForm per user-viewable
 * property, sorted by display name, with values read from the configuration service reader for
 * "application" mode or from the property file otherwise. process acts only on the save action for
 * a file that is visible and changeable; it matches each submitted row to its meta by name and,
 * for viewable and editable properties, batches application-mode values for the configuration
 * management service and writes the others to the file through a PropertiesConfiguration. The
 * mask.multiple.uom.value property also triggers dimension view cache invalidation when its value
 * changes.
 */
package com.dorsavik.properties.web;

import com.ibm.ssm.config.mgmt.ApplicationName;
import com.ibm.ssm.config.mgmt.client.ConfigPropertyReader;
import com.ibm.ssm.config.mgmt.service.ConfigManagementService;
import com.ibm.ssm.config.mgmt.service.ConfigServiceManager;
import com.ibm.ssm.config.mgmt.type.BaseProperty;
import com.ibm.ssm.config.mgmt.type.StringProperty;
import com.dorsavik.expensemap.framework.listener.EmObservable;
import com.dorsavik.expensemap.framework.listener.EmObserver;
import com.dorsavik.expensemap.framework.listener.ListenerRegistry;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.il8n.EmLocalizationManager;
import com.dorsavik.expensemap.il8n.EmResourceBundle;
import com.dorsavik.properties.DefaultPropertyFactory;
import com.dorsavik.properties.PropertyFactory;
import com.dorsavik.properties.PropertyFile;
import com.dorsavik.properties.PropertyFileMeta;
import com.dorsavik.properties.PropertyMeta;
import com.dorsavik.util.HashVector;
import com.dorsavik.web.Action;
import com.dorsavik.web.ActionResult;
import com.dorsavik.web.CollectionPropertyValue;
import com.dorsavik.web.DefaultListItem;
import com.dorsavik.web.FormContext;
import com.dorsavik.web.FormProcessor;
import com.dorsavik.web.FormUtil;
import com.dorsavik.web.ListItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.lang.StringUtils;

public class SystemPropertiesFormProcessor
    implements FormProcessor
{

    private static ClassLogger logger = ClassLogger.getInstance(SystemPropertiesFormProcessor.class);

    public SystemPropertiesFormProcessor()
    {
    }

    public ActionResult process(FormContext context)
        throws Exception
    {

        // The context must carry a SystemPropertiesForm; any other form type fails this cast.
        SystemPropertiesForm f = (SystemPropertiesForm) context.getForm();

        Action theAction = f.getTriggeredAction();
        // The selected module decides which property file is saved, so the module list must hold a
        // selection when the save action fires.
        ListItem selModItem = f.getModuleList().findFirstSelected();

        long startTime = System.currentTimeMillis();
        ConfigManagementService service = ConfigServiceManager.getConfigManagementService();

        PropertyFileMeta saveFileMeta = null;
        // saveFileMeta is the gate for the whole save: it stays null for any other action, for an
        // unknown file, for a file hidden from the UI, or for one that is not changeable, and then
        // process only logs the elapsed time.
        if (f.getSaveAction().equals(theAction))
        {
            // The selected item's name is used as the file key, the same way populateFromModel
            // looks up the file to display.
            saveFileMeta = DefaultPropertyFactory.getFactory().get(selModItem.getName());
            if (saveFileMeta != null
                    && (saveFileMeta.isHiddenFromUI()
                            || !DefaultPropertyFactory.getFactory().getPropertyFile(saveFileMeta).getIsChangeable()))
            {
                saveFileMeta = null;
            }
        }

        if (saveFileMeta != null)
        {
            String propFileName = selModItem.getName();

            // Loads the file through commons-configuration; setProperty changes only the in-memory
            // copy until save writes the file.
            PropertiesConfiguration config = new PropertiesConfiguration(propFileName);

            List<BaseProperty<?>> configUIProperties = new ArrayList<BaseProperty<?>>();

            // Rows with no matching meta, or whose meta is not both viewable and editable, are
            // skipped, so values posted for read-only properties are never stored.
            for (int i = 0; i < f.getProperties().size(); i++)
            {
                PropertyForm propForm = (PropertyForm) f.getProperties().getAt(i);
                PropertyMeta savedMeta = findPropertyMeta(saveFileMeta, propForm.getName());
                if (savedMeta != null && savedMeta.getUserViewable() && savedMeta.getUserEditable())
                {
                    String mode = savedMeta.getMode();
                    // Matched case-sensitively; any other mode, including null, is treated as a
                    // file property.
                    if (mode != null && mode.equals("application"))
                    {
                        // Application-mode values are only collected here and sent together in one
                        // call after the loop.
                        configUIProperties.add(new StringProperty(propForm.getName(), propForm.getValue()));
                    }
                    else
                    {
                        // Rules for the mask value: blank restores the value already in the file;
                        // longer than five characters keeps the first five and clears the cache
                        // (for example "ABCDEFG" becomes "ABCDE"); otherwise the cache is cleared
                        // only if the value differs from the stored one.
                        if (propForm.getName().equalsIgnoreCase("mask.multiple.uom.value"))
                        {
                            if (StringUtils.isBlank(propForm.getValue()))
                            {
                                propForm.setValue((String) config.getProperty(propForm.getName()));
                            }
                            else if (propForm.getValue().length() > 5)
                            {
                                propForm.setValue(propForm.getValue().substring(0, 5));
                                deleteDefaultDimesnionViewCache();
                            }
                            else
                            {
                                if (propForm.getValue() != null
                                        && !propForm.getValue().equals(config.getProperty(propForm.getName())))
                                {
                                    System.out
                                            .println("Invalidate dimensional view cache as masking character has been changed.");
                                    deleteDefaultDimesnionViewCache();
                                }
                            }
                        }

                        // A null value clears the entry to an empty string, except for the two
                        // password keys, whose stored value is left as it is.
                        if (propForm.getValue() == null)
                        {
                            if (!propForm.getName().equalsIgnoreCase("emsp.integration.vendor.password")
                                    && !propForm.getName().equalsIgnoreCase("usage.sausage.db.user.password"))
                            {
                                config.setProperty(propForm.getName(), "");
                                // save runs after each property it sets, so the file is rewritten
                                // once per saved row.
                                config.save();
                            }
                        }
                        else
                        {
                            config.setProperty(propForm.getName(), propForm.getValue());
                            config.save();
                        }
                    }
                }
            }
            if (!configUIProperties.isEmpty())
            {
                // Sent as one batch under the SPEND application name, and only if at least one
                // application-mode row was collected.
                service.setPropertyValue(ApplicationName.SPEND.name(), configUIProperties);
            }
        }

        logger.info("Logging: Total time taken for save " + (System.currentTimeMillis() - startTime));
        // Returns null on every path, including a completed save.
        return null;
    }

    /**
     * Scans the meta values and compares each meta's own name rather than the map key; a null name
     * returns null, and if several metas share a name the first one met in the map's iteration
     * order wins.
     */
    private static PropertyMeta findPropertyMeta(PropertyFileMeta fileMeta, String name)
    {
        if (name == null)
        {
            return null;
        }
        for (PropertyMeta meta : fileMeta.getPropertyMetas().getMap().values())
        {
            if (meta != null && name.equals(meta.getName()))
            {
                return meta;
            }
        }
        return null;
    }

    private void deleteDefaultDimesnionViewCache()
    {
        // Attaches the dimensionView observer to the "delete.all.view" observable and notifies it
        // with an empty map, which is how the dimension view cache is cleared.
        EmObservable obsrvb = ListenerRegistry.getInstance().getObservable("delete.all.view", true);
        EmObserver dimensionViewObserver = ListenerRegistry.getInstance().getObserver("dimensionView");
        obsrvb.addObserver(dimensionViewObserver);
        obsrvb.notify(new HashMap());
    }

    @SuppressWarnings("unchecked")
    public void populateFromModel(FormContext context)
        throws Exception
    {

        SystemPropertiesForm f = (SystemPropertiesForm) context.getForm();

        EmResourceBundle bundle = null;

        // Uses the request locale, so display names and descriptions show in the user's language.
        bundle = EmLocalizationManager.getBundle("ExpensemapMessagesBundle", context.getLocale());

        PropertyFactory propFact = DefaultPropertyFactory.getFactory();
        ConfigPropertyReader reader = ConfigServiceManager.getConfigPropertyReader();

        CollectionPropertyValue moduleList = f.getModuleList();
        // One module item per non-hidden file, with the file name as the item name that process
        // and the lookup below use later.
        for (int i = 0; i < propFact.getPropertyFileCount(); i++)
        {
            PropertyFileMeta propFileMeta = propFact.get(i);
            if (!propFileMeta.isHiddenFromUI())
            {
                ListItem modItem = new DefaultListItem(propFileMeta.getFileName(), propFileMeta.getDisplayName());
                moduleList.add(modItem);
            }
        }
        FormUtil.defaultSelect(moduleList);

        // With no selected module no property rows are built, and only the module list is filled.
        ListItem selModItem = moduleList.findFirstSelected();

        // Clearing first keeps rows from an earlier population from staying alongside the new
        // ones.
        f.getProperties().clear();

        PropertyForm template = (PropertyForm) PropertiesFormUtil.getUtil().getFormFactory().getForm(PropertyForm.FORM_NAME);

        if (selModItem != null)
        {
            String selectedPropFile = selModItem.getName();

            PropertyFileMeta propFileMeta = DefaultPropertyFactory.getFactory().get(selectedPropFile);

            PropertyFile propFile = DefaultPropertyFactory.getFactory().getPropertyFile(propFileMeta);
            f.setFileLocation(propFile.getURL().toString());

            // A non-changeable file hides both actions here, and its value fields are also made
            // read-only further down.
            if (!propFile.getIsChangeable())
            {
                f.getSaveAction().setRender("HIDDEN");
                f.getRefreshAction().setRender("HIDDEN");
            }

            HashVector<String, PropertyMeta> propertyHashVector = propFileMeta.getPropertyMetas();
            HashMap<String, PropertyMeta> propertyHashMap = propertyHashVector.getMap();
            // Sorting the hash map
            SortedMap<String, PropertyMeta> propertySortedMap = new TreeMap<String, PropertyMeta>(new PropertyMetaComparator(propertyHashMap));
            propertySortedMap.putAll(propertyHashMap);

            Iterator<Map.Entry<String, PropertyMeta>> iterator = ((Map<String, PropertyMeta>) propertySortedMap).entrySet().iterator();
            int counter = 0;
            while (iterator.hasNext())
            {

                Map.Entry<String, PropertyMeta> pair = iterator.next();
                PropertyMeta propMeta = pair.getValue();
                // Properties that are not viewable get no row; counter counts only the rows built
                // and is logged at the end.
                if (propMeta.getUserViewable())
                {
                    counter += 1;
                    // Each row is a fresh copy of the factory template, so metadata changes such
                    // as setEditable apply to that row only.
                    PropertyForm it = (PropertyForm) template.duplicate();
                    it.setName(propMeta.getName());
                    it.setDisplayname(bundle.getValue(propMeta.getDisplayName()));

                    it.setMode(propMeta.getMode());
                    if (!propMeta.getUserEditable() || !propFile.getIsChangeable())
                    {
                        it.getValueMeta().setEditable(false);
                    }

                    it.setRestartRequired(propMeta.getRestartRequired());
                    it.setEditable(propMeta.getUserEditable());
                    // Assumes type is non-null for every application-mode meta; a null mode is
                    // treated as file mode.
                    if ("application".equalsIgnoreCase(propMeta.getMode()))
                    {
                        // The declared type chooses which Java type the reader returns: int, long
                        // and boolean values are turned into text, for example an Integer 30
                        // becomes "30", and a missing value becomes an empty string.
                        if (propMeta.getType().equalsIgnoreCase("int"))
                        {
                            it.setValue(reader.getProperty(propMeta.getName(), Integer.class) != null ? reader.getProperty(propMeta
                                    .getName(), Integer.class).toString() : "");
                        }
                        else if (propMeta.getType().equalsIgnoreCase("long"))
                        {
                            it.setValue(reader.getProperty(propMeta.getName(), Long.class) != null ? reader.getProperty(propMeta.getName(),
                                    Long.class).toString() : "");
                        }
                        else if (propMeta.getType().equalsIgnoreCase("boolean"))
                        {
                            it.setValue(reader.getProperty(propMeta.getName(), Boolean.class) != null ? reader.getProperty(propMeta
                                    .getName(), Boolean.class).toString() : "");
                        }
                        else
                        {
                            // Other types are read as String and passed on as they are, so a
                            // missing value stays null.
                            it.setValue(reader.getProperty(propMeta.getName(), String.class));
                        }
                        if (!propMeta.getUserEditable())
                        {
                            it.getValueMeta().setEditable(propMeta.getUserEditable());
                        }
                    }
                    else
                    {
                        // File-mode values come straight from the selected property file as text.
                        it.setValue(propFile.getStringValue(propMeta.getName()));
                    }

                    it.setDescription(bundle.getValue(propMeta.getDoc()));
                    it.setEncrypted("" + propMeta.getEncrypted());
                    if (propMeta.getRender() != null)
                    {
                        // The render override is applied only when the meta defines one; otherwise
                        // the template's setting stays.
                        it.getValueMeta().setRender(propMeta.getRender());
                    }
                    f.getProperties().add(it);
                }
            }
            logger.info("Property count on UI " + counter);
        }
    }
}
