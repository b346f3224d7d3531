/*
 * Stand-in for the engine hook library (libhook.so) behind com.tencent.tmgp.cf.Hooker.
 * - EnableOpenGLES3AndGPUSkin records the render flags the engine is to start with and returns
 *   them as a mask: 1 OpenGL ES 3, 2 GPU skinning (only together with ES 3). The library folder
 *   argument is not read.
 * - GetModuleAddr returns the load address of the engine library (libapollo.so) in this process,
 *   found with dl_iterate_phdr; 0 when it is not loaded.
 * - HookFunc "installs" the touch pressure hook: it records the engine module's address as hooked
 *   and returns 0, or -1 when the engine library is not loaded. Nothing is patched.
 * - For tests, com.tencent.tmgp.cf.HookStandIn.takeRenderFlags returns the mask of the last
 *   EnableOpenGLES3AndGPUSkin call not yet taken, or -1 when there was none.
 * No jni.h: JNI arguments are plain C types (jboolean = unsigned char, jint = int, jlong = long long).
 */
#define _GNU_SOURCE
#include <link.h>
#include <string.h>

static int g_render_flags = 0;
static int g_render_flags_untaken = -1;
static unsigned long long g_hooked_base = 0;

struct module_search {
    const char *name;
    unsigned long long base;
};

static int find_module(struct dl_phdr_info *info, size_t size, void *data)
{
    struct module_search *search = (struct module_search *) data;
    const char *path = info->dlpi_name;
    size_t path_len, name_len;
    (void) size;
    if (path == NULL) {
        return 0;
    }
    path_len = strlen(path);
    name_len = strlen(search->name);
    if (path_len >= name_len && strcmp(path + path_len - name_len, search->name) == 0
            && (path_len == name_len || path[path_len - name_len - 1] == '/')) {
        search->base = (unsigned long long) info->dlpi_addr;
        return 1;
    }
    return 0;
}

static unsigned long long engine_module_base(void)
{
    struct module_search search = { "libapollo.so", 0 };
    dl_iterate_phdr(find_module, &search);
    return search.base;
}

int Java_com_tencent_tmgp_cf_Hooker_EnableOpenGLES3AndGPUSkin(void *env, void *cls, void *nativeLibraryDir,
        unsigned char enableGLES3, unsigned char enableGPUSkin)
{
    (void) env; (void) cls; (void) nativeLibraryDir;
    g_render_flags = 0;
    if (enableGLES3) {
        g_render_flags |= 1;
        if (enableGPUSkin) {
            g_render_flags |= 2;
        }
    }
    g_render_flags_untaken = g_render_flags;
    return g_render_flags;
}

int Java_com_tencent_tmgp_cf_HookStandIn_takeRenderFlags(void *env, void *cls)
{
    int flags = g_render_flags_untaken;
    (void) env; (void) cls;
    g_render_flags_untaken = -1;
    return flags;
}

long long Java_com_tencent_tmgp_cf_Hooker_GetModuleAddr(void *env, void *cls)
{
    (void) env; (void) cls;
    return (long long) engine_module_base();
}

int Java_com_tencent_tmgp_cf_Hooker_HookFunc(void *env, void *cls)
{
    unsigned long long base;
    (void) env; (void) cls;
    base = engine_module_base();
    if (base == 0) {
        return -1;
    }
    g_hooked_base = base;
    return 0;
}
