// Stand-in for the host platform's list plug-in base: a form plug-in of a list form (layout "entity").
package kd.bos.list.plugin;

import kd.bos.form.plugin.AbstractFormPlugin;

public class AbstractListPlugin extends AbstractFormPlugin {
}
